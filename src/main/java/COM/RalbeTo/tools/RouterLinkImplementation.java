package COM.RalbeTo.tools;

import COM.RalbeTo.Dbcp.Router.RouterInterface;

import java.util.Date;
import java.util.Enumeration;

/**
 * <code>RouterLink</code> objects represent a tree of connection pools
 * (dispatchers), have one client port and at least one server
 * port. A <code>RouterLink</code> controls a set of <code>RouterLink</code>s
 * representing the connection pools.
 * <p>
 * The implementaion of this interface is not thread safe,
 * synchronization must be provided externally.
 *
 * @see         Router
 * @see         RouterImplementation
 */
public class RouterLinkImplementation
    implements RouterLink
{
    /**
     * The number within the Router array.
     */
    protected int linkNo;
    /**
     * The Router object containing this link.
     */
    protected RouterImplementation parent;
    /**
     * The Router object containing the link.
     */
    protected RouterInterface router;
    /**
     * The type of the link.
     */
    protected int type;
    /**
     * Is the link a client (else, a server).
     */
    protected boolean client;
    /**
     * The parent or client link.
     */
    protected RouterLink[] link;

    /**
     * Create a Router object.
     *
     * @param parent The router containing link
     * @param linkNo The linknumber within parent
     * @param type The link type (client or server)
     * @param link The parent or client
     */
    public RouterLinkImplementation(RouterImplementation parent, int linkNo, int type,
			     RouterLink link) {
	this.parent = parent;
 	// rs.router must already be set when a link is built. RouterManager assigns it before creating
 	// the links.
 	router = parent.router;
	this.linkNo = linkNo;
	this.type = type;
	// Any type without the CLIENT bit makes this a server link.
	client = (this.type & CLIENT) != 0;
	// A one-element array that may start out holding null. RouterManager fills the client's slot
	// with the server afterwards, because the server does not exist yet when the client is built.
	this.link = new RouterLink[] { link };
    }

    /**
     * Cause the link to become active.
     *
     * @return True if the request state is currently active, otherwise false
     */
    public boolean activate() {
	// Every control call goes to the one shared router by link number. Client and server links of
	// a router share the same RouterInterface.
	return router.activate(linkNo);
    }
    /**
     * Check whether a link can be become active.
     *
     * @return True if a link can be activated, otherwise false
     */
    public boolean canActivate() {
	return router.canActivate(linkNo);
    }
    /**
     * Check whether a link can be killed.
     *
     * @return True if the link can be brutally shutdown.
     */
    public boolean canKill() {
	return router.canKill(linkNo);
    }
    /**
     * Check whether a link can be shut down. Only orderly
     * links can be shut down.
     *
     * @return True if a link can be shut down safely.
     */
    public boolean canShutdown() {
	return router.canShutdown(linkNo);
    }
    /**
     * Get an enumeration over the connected children. Only
     * client links have children.
     *
     * @return the children, or null for a server link.
     */
    public Enumeration children() {
	// The single element is the linked server, or null if it was never filled in.
	return (client) ? new RouterEnumeration(link) : null;
    }
    /**
     * Get the client URL for this link.
     *
     * @return <code>null</code> if the link is not a client.
     */
    public String getClientUrl() {
	return (client) ? router.getInUrl() : null;
    }
    /**
     * Get current number of sessions for this link.
     */
    public long getCurrentSessions() {
	// Session and transaction counts come from the whole router, so the client and server links
	// report the same numbers.
	return router.getCurrentSessions();
    }
    /**
     * Get current number of transactions for this link.
     */
    public long getCurrentTransactions() {
	return router.getCurrentTransactions();
    }
    /**
     * Get the link number.
     *
     * @return the link number within the router
     */
    public int getLinkNo() {
	return linkNo;
    }
    /**
     * Get link mode.
     */
    public int getMode() {
	int mode;
	// Raw modes 1 to 3 map to the constants. Any other code, such as 0 or 4, gives MODE_UNKNOWN.
	switch (client ? router.getInMode() : router.getOutMode()) {
	    case RouterInterface.MODE_MASTER:
		mode = RouterLink.MODE_MASTER;
		break;
	    case RouterInterface.MODE_STANDBY:
		mode = RouterLink.MODE_STANDBY;
		break;
	    case RouterInterface.MODE_REPLICA:
		mode = RouterLink.MODE_REPLICA;
		break;
	    default:
		mode = RouterLink.MODE_UNKNOWN;
		break;
	}
	return mode;
    }
    /**
     * Get router managing this link.
     */
    public Router getRouter() {
	return parent;
    }
    /**
     * Get the server URL for this link.
     *
     * @return the URL for the server database, or null for a client link
     */
    public String getServerUrl() {
	return (client) ? null : router.getOutUrl();
    }
    /**
     * Get time stamp.
     */
    public Date getStamp() {
	// Each side has its own stamp. close(false) succeeds only when both are null.
	return client ? router.getInStamp() : router.getOutStamp();
    }
    /**
     * Get link status.
     */
    public int getStatus() {
	int status;
	// Raw codes 1, 2, 3, 5 and 6 map to the constants. Any other code, such as 4, gives
	// STATUS_UNKNOWN.
	switch (client ? router.getInStatus() : router.getOutStatus()) {
	    case RouterInterface.STATUS_ACTIVE:
		status = RouterLink.STATUS_ACTIVE;
		break;
	    case RouterInterface.STATUS_STANDBY:
		status = RouterLink.STATUS_STANDBY;
		break;
	    case RouterInterface.STATUS_REPLICA:
		status = RouterLink.STATUS_REPLICA;
		break;
	    case RouterInterface.STATUS_SHUTDOWN:
		status = RouterLink.STATUS_SHUTDOWN;
		break;
	    case RouterInterface.STATUS_ABORTED:
		status = RouterLink.STATUS_ABORTED;
		break;
	    default:
		status = RouterLink.STATUS_UNKNOWN;
		break;
	}
	return status;
    }
    /**
     * Get total number of sessions for this link.
     */
    public long getTotalSessions() {
	return router.getTotalSessions();
    }
    /**
     * Get total number of transactions for this link.
     */
    public long getTotalTransactions() {
	return router.getTotalTransactions();
    }
    /**
     * Get link type (client or server).
     */
    public int getType() {
	return type;
    }
    /**
     * Check whether the link is orphaned, i.e. read-only.
     */
    public boolean isOrphaned() {
	// Orphaned means the router reports this link as read-only.
	return router.isReadonly(linkNo);
    }
    /**
     * Ask for brutal shutdown of a link.
     */
    public boolean kill() {
	return router.kill(linkNo);
    }
    /**
     * Get an enumeration over all parents. Only
     * server links have parents.
     *
     * @return the parents, or null for a client link.
     */
    public Enumeration parents() {
	// The single element is the client link passed to the constructor.
	return (!client) ? new RouterEnumeration(link) : null;
    }
    /**
     * Ask for orderly shutdown of a link.
     */
    public boolean shutdown() {
	return router.shutdown(linkNo);
    }
} // RouterLinkImplementation
