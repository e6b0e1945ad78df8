package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.Linkable;

/**
* RouterEvent -- Event sent to RouterQueue.<br>
*
* Notifications are passed along this object to the RouterQueue thread,
* which hands them to the RouterCallback.
*
*/
class RouterEvent implements Linkable {

    protected RouterApi router;
    protected int linkNo, op;
    /**
     * Set through setLink; stays null until then.
     */
    protected Linkable link = null;

    public RouterEvent(
        RouterApi router,
        int linkNo,
        int op
    ) {
        this.router = router;
        this.linkNo = linkNo;
        this.op = op;
    }

    public void callback( RouterCallback listener ) {
        // An op other than STATUS or STATISTICS is dropped without calling the listener.
        switch (op) {
        case RouterQueue.STATUS:
            listener.statusChanged( router, linkNo );
            break;
        case RouterQueue.STATISTICS:
            listener.statisticsUpdate( router, linkNo );
            break;
        }
    }

    public Linkable getLink() {
        return this.link;
    }

    public void setLink( Linkable link ) {
        this.link = link;
    }
}
