package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* ServerEnvironment -- the environment of the links accepted by a server.<br>
*
* It holds the links by their Integer link id.
*/
public abstract class ServerEnvironment {

    protected Hashtable links = new Hashtable();

    public void put( Integer linkId, ServerLink link ) {
        links.put( linkId, link );
    }

    public void remove( Integer linkId ) {
        links.remove( linkId );
    }

    /**
     * Remove every link held.
     */
    public void remove() {
        Enumeration e = ((Hashtable) links.clone()).elements();
        links.clear();
        while ( e.hasMoreElements())
            (( ServerLink ) e.nextElement()).remove();
    }

    /**
     * Log without a session.
     */
    public void log(
        long transaction,
        long statement,
        int severity,
        int error,
        long rowcount,
        Object info
    ) {
        log( 0L, transaction, statement, severity, error, rowcount, info );
    }

    public abstract void log(
        long session,
        long transaction,
        long statement,
        int severity,
        int error,
        long rowcount,
        Object info
    );

    public abstract void trace( String message );

    public abstract int nextLinkId();

    /**
     * @return the link for a connect request, or null when there is none
     */
    public abstract ServerLink getLink(
        int protocol,
        ServerSender sender,
        LinkDriver driver,
        LinkMessage ctlMsg
    );

    public abstract LinkMessage newMessage( short op, int id );

    public abstract void fail( Throwable throwable );
}
