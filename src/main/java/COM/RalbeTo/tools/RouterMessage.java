package COM.RalbeTo.tools;

import COM.RalbeTo.Dbcp.Linkable;

/**
 * <code>RouterMessage</code> objects are used to queue events arriving from
 * a <code>Router</code> for delivery to a <code>RouterCallback</code>.
 *
 * @see         Router
 * @see         RouterQueue
 */
class RouterMessage
    implements Linkable
{
    /**
     * The link the event is about.
     */
    protected RouterLink routerLink;
    /**
     * The operation that has been performed.
     */
    protected int op;
    /**
     * Create an event with a link and an operation.
     */
    public RouterMessage(RouterLink routerLink, int op) {
	this.routerLink = routerLink;
	this.op = op;
    } // RouterMessage

    /**
     * Callback.
     */
    public void callback(RouterCallback callback) {
      	// Any op other than STATUS or STATISTICS is ignored without error.
      	switch (op) {
	    case RouterQueue.STATUS:
		callback.statusChange(routerLink);
		break;
 	    case RouterQueue.STATISTICS:
		callback.statisticsUpdate(routerLink);
		break;
	}
    } // callback

    /**
     * Implementing the Linkable interface
     */
    protected Linkable link = null;
    /**
     * Next pointer for the Linkable chain. It is unrelated to the RouterLink kept in routerLink.
     */
    public Linkable getLink() {
	return link;
    }
    public void setLink(Linkable link) {
	this.link = link;
    }
} // RouterMessage
