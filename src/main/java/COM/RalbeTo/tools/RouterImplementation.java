package COM.RalbeTo.tools;

import COM.RalbeTo.Dbcp.Router.RouterApiControl;
import COM.RalbeTo.Dbcp.Router.RouterInterface;

import java.util.Enumeration;

/**
 * <code>Router</code> objects represent a tree of connection pools
 * (dispatchers), have one client port and at least one server
 * port. A <code>Router</code> controls a set of <code>RouterLink</code>s
 * representing the connection pools.
 * <p>
 * The implementaion of this interface is not thread safe,
 * synchronization must be provided externally.
 *
 * @see         RouterLink
 */
public class RouterImplementation
    implements Router, RouterApiControl
{
    /**
     * The list of <code>RouterLink</code> within this Router.
     * The first # client links must map to the client listeners.
     */
    protected RouterLink[] links;
    /**
     * Number of leading entries in links that are client links. clients() enumerates links[0] up
     * to links[clientEnd - 1].
     */
    protected int clientEnd;
    /**
     * The callback for the clients.
     */
    protected RouterQueue queue = null;
    /**
     * The Router object containing the connection pools.
     */
    protected RouterInterface router;
    /**
     * The protocol used by this Router.
     */
    protected int protocol;
    /**
     * Closed state of the router
     */
    protected boolean closed = false;

    /**
     * Get an enumeration over all client links.
     */
    public Enumeration clients() {
	// With links {client, server} and clientEnd 1, only the client link is returned.
	return new RouterEnumeration(links, clientEnd);
    }
    /**
     * Close or shutdown (part of) the router.
     * Without <code>force</code> the router is only closed when
     * neither the client nor the server side has a time stamp.
     *
     * @param force close even if links or clients are still present
     * @return true if the router is (now) closed
     */
    public boolean close(boolean force) {
	// True if already closed, if forced, or if both router stamps are null. For example, an in
	// stamp set and an out stamp null without force gives false and changes nothing.
	boolean res = closed || force ||
	    (router.getInStamp() == null) && (router.getOutStamp() == null);
	// Teardown runs once. Later calls return true without calling router.remove again.
	if (res && !closed) {
	    if (queue != null)
		queue.close();
	    router.remove();
	    closed = true;
	}
	return res;
    }
    /**
     * Get the callback.
     */
    public RouterCallback getCallback() {
	// null when no callback has been set.
	return (queue != null) ? queue.callback : null;
    }
    /**
     * Get a link by link number.
     */
    public RouterLink getLink(int no) {
	// A number outside 0..links.length-1 gives null, not an exception.
	return (no >= 0 && no < links.length) ? links[no] : null;
    }
    /**
     * Get # of links in this Router (The number of links
     * is maintained internally by the Router; the
     * caller nevers needs to provide it).
     */
    public int getLinkCount() {
	return links.length;
    }
    /**
     * Get protocol.
     */
    public int getProtocol() {
	return protocol;
    }
    /**
     * Is this router closed?
     */
    public boolean isClosed() {
	return closed;
    }
    /**
     * Get an enumeration over all links.
     */
    public Enumeration links() {
	return new RouterEnumeration(links);
    }
    /**
     * Notify the callback of statistics.
     */
    public void notifyStatistics(String id, int linkNo) {
	// With no callback set, the notification is dropped. id is not used.
	if (queue != null)
	    queue.send(getLink(linkNo), RouterQueue.STATISTICS);
    }
    /**
     * Notify the callback of status change.
     */
    public void notifyStatus(String id, int linkNo) {
	if (queue != null)
	    queue.send(getLink(linkNo), RouterQueue.STATUS);
    }
    /**
     * Set the callback.
     *
     * @return the previous or <code>null</code>.
     */
    public RouterCallback setCallback(RouterCallback callback) {
	RouterCallback tmp;
	if (queue != null) {
	    tmp = queue.callback;
	    // The old queue is closed before a new one is made, so only the newest queue delivers to
	    // its callback.
	    queue.close();
	} else {
	    tmp = null;
	}
	// Each call starts a new delivery thread, even when the callback is the same.
	queue = new RouterQueue(callback);
	return tmp;
    }
} // RouterImplementation
