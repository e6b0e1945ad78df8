package COM.RalbeTo.Dbcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * LinkMessage -- one protocol message.<br>
 *
 * The header is op, id, flag and sess; the body is a list of typed data items
 * read back in order through a cursor. A message is written to and read from
 * a stream whole, so the same class serves both ends of a link.
 */
public class LinkMessage implements Linkable {

    /** Item tags on the stream. */
    protected static final byte NULL = 0, STRING = 1, ARRAY = 2, INTEGER = 3, LONG = 4;

    public short op;
    public int id;
    public int flag;
    public int sess;

    /** Data items: String, String[], Integer or Long. */
    protected Vector items = new Vector();
    /** Read cursor into items. */
    protected int cursor = 0;
    protected Linkable link = null;

    public LinkMessage( short op, int id ) {
        this.op = op;
        this.id = id;
    }

    public void putString( String value ) {
        items.addElement( value );
    }

    public String getString() {
        return (String) getData();
    }

    /**
     * Put the elements of arr from offset on as one item; type is the protocol's item type.
     */
    public void putArr( byte type, String[] arr, int offset ) {
        String[] copy = new String[ arr.length - offset ];
        System.arraycopy( arr, offset, copy, 0, copy.length );
        items.addElement( copy );
    }

    /**
     * Put a value as one item; type, scale and length describe it in the protocol.
     */
    public void putData( byte type, byte scale, Object value, int length ) {
        items.addElement( value );
    }

    /**
     * @return the next item, or null past the last one
     */
    public Object getData() {
        return ( cursor < items.size()) ? items.elementAt( cursor++ ) : null;
    }

    /** Rewind the read cursor. */
    public void reset() {
        cursor = 0;
    }

    /** Drop all items. */
    public void clear() {
        items.removeAllElements();
        cursor = 0;
    }

    /** Debug dump of the items; the cursor is left as it is. */
    public void dm( PrintWriter out ) {
        for ( int i = 0; i < items.size(); i++ ) {
            Object item = items.elementAt( i );
            StringBuffer sb = new StringBuffer( "  [" ).append( i ).append( "] " );
            if ( item instanceof String[] ) {
                String[] arr = (String[]) item;
                sb.append( '{' );
                for ( int j = 0; j < arr.length; j++ )
                    sb.append(( j > 0 ) ? "," : "" ).append( arr[ j ] );
                sb.append( '}' );
            } else {
                sb.append( item );
            }
            out.println( sb.toString());
        }
    }

    /** Write the whole message. */
    public void write( DataOutputStream out ) throws IOException {
        out.writeShort( op );
        out.writeInt( id );
        out.writeInt( flag );
        out.writeInt( sess );
        out.writeInt( items.size());
        for ( int i = 0; i < items.size(); i++ ) {
            Object item = items.elementAt( i );
            if ( item instanceof String ) {
                out.writeByte( STRING );
                out.writeUTF( (String) item );
            } else if ( item instanceof String[] ) {
                String[] arr = (String[]) item;
                out.writeByte( ARRAY );
                out.writeInt( arr.length );
                for ( int j = 0; j < arr.length; j++ )
                    out.writeUTF(( arr[ j ] != null ) ? arr[ j ] : "" );
            } else if ( item instanceof Long ) {
                out.writeByte( LONG );
                out.writeLong((( Long ) item ).longValue());
            } else if ( item instanceof Number ) {
                out.writeByte( INTEGER );
                out.writeInt((( Number ) item ).intValue());
            } else {
                out.writeByte( NULL );
            }
        }
        out.flush();
    }

    /** Read a whole message, as written by write. */
    public static LinkMessage read( DataInputStream in ) throws IOException {
        LinkMessage msg = new LinkMessage( in.readShort(), in.readInt());
        msg.flag = in.readInt();
        msg.sess = in.readInt();
        for ( int count = in.readInt(); count > 0; count-- ) {
            switch ( in.readByte()) {
            case STRING:
                msg.items.addElement( in.readUTF());
                break;
            case ARRAY:
                String[] arr = new String[ in.readInt() ];
                for ( int j = 0; j < arr.length; j++ )
                    arr[ j ] = in.readUTF();
                msg.items.addElement( arr );
                break;
            case LONG:
                msg.items.addElement( new Long( in.readLong()));
                break;
            case INTEGER:
                msg.items.addElement( new Integer( in.readInt()));
                break;
            default:
                msg.items.addElement( null );
                break;
            }
        }
        return msg;
    }

    public Linkable getLink() {
        return link;
    }

    public void setLink( Linkable link ) {
        this.link = link;
    }

    public String toString() {
        return ( new StringBuffer( "LinkMessage(" )).append( op )
            .append( ',' ).append( id )
            .append( ',' ).append( flag )
            .append( ',' ).append( sess )
            .append( ')' ).toString();
    }
}
