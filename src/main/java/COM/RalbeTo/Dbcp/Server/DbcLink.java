package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

import java.util.Hashtable;

/**
* DbcLink -- one link: its driver, its receiver and sender threads, its send
* queue and its sessions.<br>
*
* The protocol string is the key's length, ':', the key, the link id, ':' and
* the client id: "2:db7:k" has key "db", link id 7 and client id "k".
*/
public abstract class DbcLink {

    public ServerEnvironment env;
    public LinkDriver driver;
    public DbcReceiver receiver = null;
    public DbcSender sender = null;
    public MessageQueue sendQueue = null;
    public int linkId = 0;
    /** Sessions by their Integer id. */
    protected Hashtable sessions = new Hashtable();
    protected volatile boolean removed = false;

    public DbcLink( ServerEnvironment env, LinkDriver driver ) {
        this.env = env;
        this.driver = driver;
    }

    public LinkMessage newMessage( short op, int id ) {
        return env.newMessage( op, id );
    }

    public abstract DbcSession newSession( String taskName, int taskId ) throws LinkException;

    /**
     * Process a received message; null means the connection was lost.
     * @return the session the message goes to, or null
     */
    public abstract DbcSession processRecv( LinkMessage msg );

    /**
     * Called for each message just before it is sent.
     */
    public abstract void processSend( LinkMessage msg );

    /** Queue a message for the sender. */
    public void putSend( LinkMessage msg ) {
        sendQueue.send( msg );
    }

    public DbcSession getSession( int sess ) {
        return (DbcSession) sessions.get( new Integer( sess ));
    }

    /** Register a session under id, which becomes its session id. */
    public void putSession( DbcSession sess, int id ) {
        sess.setSessId( id );
        sessions.put( new Integer( id ), sess );
    }

    public void remove( DbcSession sess ) {
        sessions.remove( new Integer(( int ) sess.getSessId()));
    }

    /** Close the driver and the send queue. */
    public void remove() {
        removed = true;
        driver.close();
        if ( sendQueue != null )
            sendQueue.close();
    }

    public static String parseProtocolKey( String protocol ) {
        int colon = protocol.indexOf( ':' );
        int len = Integer.parseInt( protocol.substring( 0, colon ));
        return protocol.substring( colon + 1, colon + 1 + len );
    }

    public static int parseProtocolLinkId( String protocol ) {
        int start = protocol.indexOf( ':' ) + 1 + parseProtocolKey( protocol ).length();
        return Integer.parseInt( protocol.substring( start, protocol.indexOf( ':', start )));
    }

    public static String parseProtocolClientId( String protocol ) {
        int start = protocol.indexOf( ':' ) + 1 + parseProtocolKey( protocol ).length();
        return protocol.substring( protocol.indexOf( ':', start ) + 1 );
    }

    /**
     * The coding key that a key stands for: a numeric key is its value, any
     * other key codes nothing (0).
     */
    public static int getEncrypt( String key ) {
        try {
            return Integer.parseInt( key );
        } catch ( NumberFormatException exc ) {
            return 0;
        }
    }

    public String toString() {
        return getClass().getName() + "(" + linkId + ")";
    }
}
