package COM.RalbeTo.tools;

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
public interface Router {
    /**
     * Router protocol identifiers.
     */
    static final int PROTOCOL_SQL = 1, PROTOCOL_ADM = 2, PROTOCOL_JOURNAL = 3;
    /**
     * Get an enumeration over all client links.
     */
    Enumeration clients();
    /**
     * Close or shutdown (part of) the router.
     *
     * @param force close even if links or clients are still present
     */
    boolean close(boolean force) throws RouterException;
    /**
     * Get a link by link number.
     */
    RouterLink getLink(int no);
    /**
     * Get # of links in this Router (The number of links
     * is maintained internally by the Router; the
     * caller nevers needs to provide it).
     */
    int getLinkCount();
    /**
     * Get protocol.
     */
    int getProtocol();
    /**
     * Is this Router closed?
     */
    boolean isClosed();
    /**
     * Get an enumeration over all links.
     */
    Enumeration links();
    /**
     * Get the callback for router events.
     */
    RouterCallback getCallback();
    /**
     * Set the callback for router events.
     *
     * @param callback the callback object.
     * @return the previous value of the callback.
     */
    RouterCallback setCallback(RouterCallback callback);
} // Router
