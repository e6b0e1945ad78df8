package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* Options -- named options carried in a message.<br>
*
* On the wire they are one String[] item of names and values, in turn.
*/
public class Options {

    protected Hashtable options = new Hashtable();

    /**
     * Read the options from the message's next item; none gives no options.
     */
    public Options( LinkMessage msg ) {
        Object data = msg.getData();
        if ( data instanceof String[] ) {
            String[] arr = (String[]) data;
            for ( int i = 0; i + 1 < arr.length; i += 2 )
                options.put( arr[ i ], arr[ i + 1 ] );
        }
    }

    public String getOption( String name, String dflt ) {
        String value = (String) options.get( name );
        return ( value != null ) ? value : dflt;
    }

    /**
     * @return the option as a number, or dflt when it is missing or not numeric
     */
    public int getOption( String name, int dflt ) {
        try {
            return Integer.parseInt( getOption( name, String.valueOf( dflt )).trim());
        } catch ( NumberFormatException exc ) {
            return dflt;
        }
    }

    public void setOption( String name, String value ) {
        options.put( name, value );
    }

    /** Append the options to the message. */
    public void put( LinkMessage msg ) {
        String[] arr = new String[ options.size() * 2 ];
        int i = 0;
        for ( Enumeration e = options.keys(); e.hasMoreElements(); ) {
            String name = (String) e.nextElement();
            arr[ i++ ] = name;
            arr[ i++ ] = (String) options.get( name );
        }
        msg.putArr(( byte ) 32, arr, 0 );
    }

    /** Append the options to the message only when there are any. */
    public void putOptional( LinkMessage msg ) {
        if ( !options.isEmpty())
            put( msg );
    }
}
