package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.DbcSession;

/**
* SqlConnect -- incoming SQL connection.<br>
*
*/
class SqlConnect extends PortConnect {

    /**
    * constructor
    */
    public SqlConnect(
        Port port,
        PortSender sender,
        int inPort,
        LinkMessage conn
    ) {
        super( port, sender, inPort, conn );
    }

    /**
    * An SqlConnect link supports no control operations:
    * canActivate(), canKill(), canShutdown(), isReadonly() return FALSE.
    */
    public boolean canActivate(
        int direction
    ) {
        return false;
    }

    public boolean canKill(
        int direction
    ) {
        return false;
    }

    public boolean canShutdown(
        int direction
    ) {
        return false;
    }

    /**
     * Mode and status queries report unknown.
     */
    public int getInMode() {
        return RouterInterface.MODE_UNKNOWN;
    }

    public int getInStatus() {
        return RouterInterface.STATUS_UNKNOWN;
    }

    public int getOutMode() {
        return RouterInterface.MODE_UNKNOWN;
    }

    public int getOutStatus() {
        return RouterInterface.STATUS_UNKNOWN;
    }

    public boolean hasMasterControl() {
        return false;
    }

    public boolean isReadonly(
        int direction
    ) {
        return false;
    }

    /**
     * No handling is done for messages sent on this link.
     */
    public void processSend( LinkMessage tlm ) {
    }

    public DbcSession newSession(
        String taskName,
        int taskId
    ) {
        // taskName and taskId are not used; every session on this link is a BaseInSession bound to
        // it.
        return new BaseInSession( this );
    }

    /**
     * Status notices in either direction are ignored.
     */
    public void notifyIn( boolean trigger ) {
    }
    public void notifyOut( boolean trigger ) {
    }
}
