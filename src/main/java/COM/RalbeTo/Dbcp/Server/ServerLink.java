package COM.RalbeTo.Dbcp.Server;

/**
* ServerLink -- a link accepted by a server environment.<br>
*
* Its messages go out through the ServerSender that accepted it.
* Protocol strings are coded on the wire: codeString( s, key ) is undone by
* codeString( s, -key ).
*/
public abstract class ServerLink extends DbcLink {

    /** The server's key for strings coded with the public client key 1647337825. */
    private static final int SERVER_DECRYPT_KEY = -1647337825;

    public Integer linkId;
    protected boolean fail = false;

    public ServerLink(
        ServerEnvironment env,
        int linkId,
        ServerSender sender,
        LinkDriver driver
    ) {
        super( env, driver );
        this.linkId = new Integer( linkId );
        super.linkId = linkId;
        sendQueue = sender.queue;
    }

    public boolean getFail() {
        return fail;
    }

    /**
     * Log with this link's id as the session.
     */
    public void log(
        long transaction,
        long statement,
        int severity,
        int error,
        long rowcount,
        Object info
    ) {
        env.log( linkId.longValue(), transaction, statement, severity, error, rowcount, info );
    }

    /** Also drops the link from its environment. */
    public void remove() {
        super.remove();
        env.remove( linkId );
    }

    /**
     * Code a string: character i is shifted by key * ( i + 1 ).
     */
    public static String codeString( String string, int key ) {
        StringBuffer sb = new StringBuffer( string.length());
        for ( int i = 0; i < string.length(); i++ )
            sb.append(( char ) ( string.charAt( i ) + key * ( i + 1 )));
        return sb.toString();
    }

    /**
     * Decode a protocol string that a client coded with the public key.
     */
    public static String getClientProtocolString( String string ) {
        return codeString( string, SERVER_DECRYPT_KEY );
    }
}
