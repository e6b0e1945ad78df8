package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.DbcSession;
import COM.RalbeTo.Dbcp.Server.LinkDriver;

/**
* SqlOutLink -- outgoing SQL connection.<br>
*
*/
class SqlOutLink extends BaseOutLink {

    /**
    * constructor
    */
    public SqlOutLink(
        PortConnect conn,
        LinkDriver drv,
        int port
    ) {
        super( conn, drv, port );
    }

    /**
    * control requests are ignored on an SQL link.
    */
    public void ctlRequest(
        LinkMessage src,
        short op
    ) {
    }

    /**
    * an SQL link is never active
    */
    public boolean getActive() {
        return false;
    }

    public DbcSession newSession(
        String taskName,
        int taskId
    ) {
        // taskName and taskId are not used; every session on this link is a BaseOutSession bound to
        // it.
        return new BaseOutSession( this );
    }

    /**
    * Dump the off request and forward it to the server.
    */
    public void offRequest(
        LinkMessage src
    ) {
        // The request is forwarded unchanged; it is dumped before putSend so the trace shows it as
        // it was received.
        connect.port.dump( "offRequest()", src );
        putSend( src );
    }

    /**
     * No extra handling is done for messages sent on an SQL link.
     */
    public void processSend( LinkMessage tlm ) {
    }
}
