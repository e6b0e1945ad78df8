package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
* DbcSender -- Sender thread.<br>
*
* Takes the messages of the link's send queue and writes them to the driver.
* With a ping interval set, an idle link is pinged (op 73); a ping left
* without any reply for the timeout closes the driver.
*/
public class DbcSender extends DbcSendRecv {

    protected int pingInterval = 0;
    protected int pingTimeout = 0;
    /** When the pending ping was sent; 0 when none is pending. */
    protected long pingSent = 0;

    public DbcSender(
        DbcLink link,
        LinkDriver drv,
        LinkMessage instr
    ) {
        super( link, drv, instr );
    }

    public void setPing( int interval, int timeout ) {
        pingInterval = interval;
        pingTimeout = timeout;
    }

    /**
     * A reply arrived: the link is alive.
     */
    public void processReply( LinkMessage msg ) {
        pingSent = 0;
    }

    protected boolean processMsg( LinkMessage msg ) {
        if ( msg == null ) {
            msg = (LinkMessage) link.sendQueue.recv( pingInterval );
            if ( link.sendQueue.closed )
                return false;
            long now = System.currentTimeMillis();
            if ( pingSent != 0 && now - pingSent >= pingTimeout ) {
                link.env.trace( "ping timeout " + link );
                driver.close();
                return false;
            }
            if ( msg == null ) {
                if ( pingSent != 0 )
                    return waitDriver();
                pingSent = now;
                msg = link.newMessage(( short ) 73, 0 );
            }
        }
        link.processSend( msg );
        if ( !driver.put( msg ))
            driver.close();
        return waitDriver();
    }

    public String toString() {
        return ( new StringBuffer( "Sender:" )).append( super.toString()).toString();
    }
}
