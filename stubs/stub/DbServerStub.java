/*
 * STAND-IN, not the product: a small database server for trying and testing
 * the arbiter, since the real master and standby servers can't be had here.
 * It speaks the journal link protocol as the router expects it, on the
 * project's own LinkMessage, SocketDriver and ServerLink.codeString, and prints
 * one line per message it gets and sends.
 *
 *   java stub.DbServerStub standby PORT [-v version] [-f flags]
 *   java stub.DbServerStub master HOST PORT [-v version] [-f flags] [-hb ms]
 *
 * The master reads commands, one a line: start NAME [TASKID], stop SESS,
 * write SESS, commit SESS, ping, control ID, logoff, quit.
 */
package stub;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.DbcLink;
import COM.RalbeTo.Dbcp.Server.LinkDriver;
import COM.RalbeTo.Dbcp.Server.Options;
import COM.RalbeTo.Dbcp.Server.ServerLink;
import COM.RalbeTo.Dbcp.Server.SocketDriver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class DbServerStub implements Runnable {

    /** The coding keys of the link protocol strings. */
    static final int PUBLIC_ENCRYPT_KEY = 1647337825;
    static final int CLIENT_DECRYPT_KEY = 1250101829;
    /** A client's key: the one that CLIENT_DECRYPT_KEY undoes. */
    static final String CLIENT_KEY = String.valueOf( -CLIENT_DECRYPT_KEY );

    protected boolean master;
    protected int version = 301;
    protected int flags = 0;
    protected int heartbeat = 0;
    protected String role;
    /** Every line printed, so that a caller can wait for one. */
    protected Vector lines = new Vector();

    // standby
    protected ServerSocket server;
    protected Vector drivers = new Vector();
    protected Hashtable sessions = new Hashtable();
    protected int nextLinkId = 0;
    protected int nextSessId = 0;
    protected boolean active = false;

    // master
    protected LinkDriver driver;
    protected int linkId;
    protected int nextTaskId = 0;

    /** A standby listening on port. */
    public DbServerStub( int port, int version, int flags ) throws IOException {
        this.version = version;
        this.flags = flags;
        role = "standby";
        server = new ServerSocket( port );
    }

    /** A master connected to host:port; heartbeat 0 sends no "hb" option. */
    public DbServerStub( String host, int port, int version, int flags, int heartbeat ) throws IOException {
        this.version = version;
        this.flags = flags;
        this.heartbeat = heartbeat;
        master = true;
        role = "master";
        driver = new SocketDriver( new Socket( host, port ));
    }

    public void print( String line ) {
        System.out.println( role + ": " + line );
        synchronized ( lines ) {
            lines.addElement( line );
            lines.notifyAll();
        }
    }

    /**
     * Wait until a line containing text has been printed, at most ms. The line
     * is taken, so waiting for the same text again waits for another line.
     * @return the line, or null
     */
    public String await( String text, long ms ) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized ( lines ) {
            for ( int seen = 0;; ) {
                for ( ; seen < lines.size(); seen++ ) {
                    String line = (String) lines.elementAt( seen );
                    if ( line.indexOf( text ) >= 0 ) {
                        lines.setElementAt( "", seen );
                        return line;
                    }
                }
                long wait = end - System.currentTimeMillis();
                if ( wait <= 0 )
                    return null;
                lines.wait( wait );
            }
        }
    }

    protected static String show( LinkMessage msg ) {
        StringBuffer sb = new StringBuffer( msg.toString());
        msg.reset();
        for ( Object item; ( item = msg.getData()) != null; ) {
            if ( item instanceof String[] ) {
                String[] arr = (String[]) item;
                sb.append( " {" );
                for ( int i = 0; i < arr.length; i++ )
                    sb.append(( i > 0 ) ? "," : "" ).append( arr[ i ] );
                sb.append( '}' );
            } else {
                sb.append( ' ' ).append( item );
            }
        }
        msg.reset();
        return sb.toString();
    }

    protected void send( LinkDriver drv, LinkMessage msg ) {
        print( "sent " + show( msg ));
        drv.put( msg );
    }

    protected LinkMessage recv( LinkDriver drv ) throws Exception {
        LinkMessage msg = drv.get( 0 );
        if ( msg != null )
            print( "got " + show( msg ));
        return msg;
    }

    protected static LinkMessage message( int op, int id, int flag, int sess ) {
        LinkMessage msg = new LinkMessage(( short ) op, id );
        msg.flag = flag;
        msg.sess = sess;
        return msg;
    }

    public void close() {
        try {
            if ( server != null )
                server.close();
        } catch ( IOException exc ) {
        }
        if ( driver != null )
            driver.close();
        for ( int i = 0; i < drivers.size(); i++ )
            (( LinkDriver ) drivers.elementAt( i )).close();
    }

    /** The standby's accept loop, or the master's reader. */
    public void run() {
        try {
            if ( master ) {
                for ( LinkMessage msg; ( msg = recv( driver )) != null; )
                    masterGot( msg );
            } else {
                print( "listening on " + server.getLocalPort() + " version " + version + " flags " + flags );
                for ( ;; ) {
                    final LinkDriver drv = new SocketDriver( server.accept());
                    drivers.addElement( drv );
                    Thread t = new Thread() {
                        public void run() {
                            serve( drv );
                        }
                    };
                    t.setDaemon( true );
                    t.start();
                }
            }
        } catch ( Exception exc ) {
        }
        print( "closed" );
    }

    /*--------------------------------------------------------------------------
        standby
    --------------------------------------------------------------------------*/

    protected void serve( LinkDriver drv ) {
        try {
            for ( LinkMessage msg; ( msg = recv( drv )) != null; ) {
                if ( !standbyGot( drv, msg ))
                    break;
            }
        } catch ( Exception exc ) {
            print( "failed " + exc );
        }
        drv.close();
        print( "connection closed" );
    }

    /**
     * @return false when the connection is to close
     */
    protected boolean standbyGot( LinkDriver drv, LinkMessage msg ) {
        switch ( msg.op ) {
        case 12:
            send( drv, message( 13, ++nextLinkId, msg.id, 0 ));
            break;
        case 6: {
            String type = msg.getString();
            String protocol = ServerLink.getClientProtocolString( msg.getString());
            Options options = new Options( msg );
            String clientKey = DbcLink.parseProtocolKey( protocol );
            print( "connect protocol " + msg.id + " " + type + " client version " + msg.flag
                   + " flags " + options.getOption( "flags", 0 ));
            LinkMessage resp = message( 7, 0, version, 0 );
            resp.putString( type );
            resp.putString( ServerLink.codeString( "2:sb" + DbcLink.parseProtocolLinkId( protocol )
                + ":" + DbcLink.parseProtocolClientId( protocol ), DbcLink.getEncrypt( clientKey )));
            Options own = new Options( resp );
            own.setOption( "state", "standby;" + ( active ? 1 : 2 ));
            own.setOption( "flags", String.valueOf( flags ));
            own.put( resp );
            send( drv, resp );
            break;
        }
        case 2: {
            Integer sess = new Integer( ++nextSessId );
            sessions.put( sess, msg.getString());
            send( drv, message( 3, sess.intValue(), msg.id, 0 ));
            break;
        }
        case 4:
            sessions.remove( new Integer( msg.sess ));
            send( drv, message( 5, 0, 0, msg.sess ));
            break;
        case 71:
            send( drv, message( 72, 0, 0, msg.sess ));
            break;
        case 73:
            send( drv, message( 74, msg.id, 0, msg.sess ));
            break;
        case 75:
            send( drv, message( 76, msg.id, 0, msg.sess ));
            switch ( msg.id ) {
            case 4:
                active = true;
                print( "now active" );
                break;
            case 23:
                print( "shut down" );
                close();
                return false;
            case 10:
            case 25:
                print( "killed" );
                close();
                return false;
            case 26:
                print( "master is shutting down" );
                break;
            case 27:
                print( "master lost" );
                break;
            }
            break;
        case 117:
            send( drv, message( 118, 0, 0, 0 ));
            return false;
        }
        return true;
    }

    /*--------------------------------------------------------------------------
        master
    --------------------------------------------------------------------------*/

    /**
     * Shake hands and send the journal connect.
     * @return true when the connect reply checks out
     */
    public boolean logOn() throws Exception {
        LinkMessage msg = message( 12, 4711, 0, 0 );
        msg.putArr(( byte ) 32, new String[] { driver.getPhysicalAddress(),
            driver.getLogicalAddress(), "master" }, 0 );
        send( driver, msg );
        LinkMessage resp = recv( driver );
        if ( resp == null || resp.op != 13 || resp.id == 0 || resp.flag != msg.id ) {
            print( "handshake refused" );
            return false;
        }
        linkId = resp.id;
        msg = message( 6, 4, version, 0 );
        msg.putString( "journal" );
        msg.putString( ServerLink.codeString( CLIENT_KEY.length() + ":" + CLIENT_KEY + linkId + ":m1",
                                              PUBLIC_ENCRYPT_KEY ));
        Options options = new Options( msg );
        options.setOption( "state", "master;1" );
        if ( heartbeat > 0 )
            options.setOption( "hb", String.valueOf( heartbeat ));
        if ( flags != 0 )
            options.setOption( "flags", String.valueOf( flags ));
        options.put( msg );
        send( driver, msg );
        if (( resp = recv( driver )) == null || resp.op != 7 || resp.id != 0 ) {
            print( "connect refused " + (( resp != null ) ? resp.op + " id " + resp.id : "closed" ));
            return false;
        }
        String type = resp.getString();
        String protocol = ServerLink.codeString( resp.getString(), CLIENT_DECRYPT_KEY );
        if ( !"journal".equals( type ) || DbcLink.parseProtocolLinkId( protocol ) != linkId
             || !"m1".equals( DbcLink.parseProtocolClientId( protocol ))) {
            print( "connect reply mismatch " + protocol );
            return false;
        }
        Options server = new Options( resp );
        print( "connected version " + resp.flag + " state " + server.getOption( "state", null )
               + " flags " + server.getOption( "flags", 0 ));
        return true;
    }

    protected void masterGot( LinkMessage msg ) {
        if ( msg.op == 1 ) {
            Object mode = msg.getData();
            print( "error " + msg.id + (( mode != null ) ? " mode " + mode : "" ));
            if ( mode instanceof Number ) {
                switch ((( Number ) mode ).intValue()) {
                case 7:
                case 22:
                case 24:
                    close();
                }
            }
        }
    }

    /**
     * Run one command line.
     * @return false on quit
     */
    public boolean command( String line ) {
        StringTokenizer st = new StringTokenizer( line );
        if ( !st.hasMoreTokens())
            return true;
        String cmd = st.nextToken();
        int arg = 0;
        String name = null;
        if ( st.hasMoreTokens()) {
            name = st.nextToken();
            try {
                arg = Integer.parseInt( name );
            } catch ( NumberFormatException exc ) {
            }
        }
        LinkMessage msg;
        if ( cmd.equals( "start" )) {
            // the client's own task id: the next one, or the one given
            nextTaskId = st.hasMoreTokens() ? Integer.parseInt( st.nextToken()) : nextTaskId + 1;
            msg = message( 2, nextTaskId, 0, 0 );
            msg.putString(( name != null ) ? name : "task" + nextTaskId );
        } else if ( cmd.equals( "stop" )) {
            msg = message( 4, 0, 0, arg );
        } else if ( cmd.equals( "write" )) {
            msg = message( 70, 0, 0, arg );
            msg.putString( "record" );
        } else if ( cmd.equals( "commit" )) {
            msg = message( 71, 0, 0, arg );
        } else if ( cmd.equals( "ping" )) {
            msg = message( 73, 0, 0, 0 );
        } else if ( cmd.equals( "control" )) {
            msg = message( 75, arg, 0, 0 );
        } else if ( cmd.equals( "logoff" )) {
            msg = message( 117, 0, 0, 0 );
        } else if ( cmd.equals( "quit" )) {
            close();
            return false;
        } else {
            print( "commands: start NAME [TASKID], stop SESS, write SESS, commit SESS, ping, control ID, logoff, quit" );
            return true;
        }
        send( driver, msg );
        return true;
    }

    public static void main( String[] args ) throws Exception {
        int version = 301, flags = 0, hb = 0, n = 0;
        String[] pos = new String[ 3 ];
        try {
            for ( int i = 0; i < args.length; i++ ) {
                if ( args[ i ].equals( "-v" ))
                    version = Integer.parseInt( args[ ++i ] );
                else if ( args[ i ].equals( "-f" ))
                    flags = Integer.decode( args[ ++i ] ).intValue();
                else if ( args[ i ].equals( "-hb" ))
                    hb = Integer.parseInt( args[ ++i ] );
                else
                    pos[ n++ ] = args[ i ];
            }
        } catch ( RuntimeException exc ) {
            n = 0;
        }
        DbServerStub stub;
        if ( n == 2 && pos[ 0 ].equals( "standby" )) {
            stub = new DbServerStub( Integer.parseInt( pos[ 1 ] ), version, flags );
            stub.run();
        } else if ( n == 3 && pos[ 0 ].equals( "master" )) {
            stub = new DbServerStub( pos[ 1 ], Integer.parseInt( pos[ 2 ] ), version, flags, hb );
            if ( !stub.logOn())
                System.exit( 1 );
            Thread reader = new Thread( stub );
            reader.setDaemon( true );
            reader.start();
            BufferedReader in = new BufferedReader( new InputStreamReader( System.in ));
            for ( String line; ( line = in.readLine()) != null && stub.command( line ); )
                ;
            stub.close();
        } else {
            System.out.println( "usage: java stub.DbServerStub standby PORT [-v version] [-f flags]" );
            System.out.println( "       java stub.DbServerStub master HOST PORT [-v version] [-f flags] [-hb ms]" );
            System.exit( 1 );
        }
        System.exit( 0 );
    }
}
