package COM.RalbeTo.tools;

/**
 * <code>RouterAWT</code> objects represent a tree of connection pools
 * (dispatchers), have one client port and at least one server
 * port. A <code>RouterAWT</code> controls a set of <code>RouterLink</code>s
 * representing the connection pools.
 * <p>
 * The implementaion of this interface is not thread safe,
 * synchronization must be provided externally.
 *
 * @see         Router
 * @see         RouterLink
 */
public interface RouterAWT extends Router {
    /**
     * Get the callback for router events. A <code>RouterAWT</code>
     * object does not support callbacks.
     */
    RouterCallback getCallback();
    /**
     * Set the callback for router events. A <code>RouterAWT</code>
     * object does not support callbacks.
     *
     * @return the previous value of the callback.
     */
    RouterCallback setCallback(RouterCallback callback);

    /**
     * Add a <code>RouterLintener</code> for AWT events. This
     * listener is called whenever an event related to this
     * Router appears.
     */
    void addRouterListener(RouterListener l);
    /**
     * Remove a <code>RouterLintener</code> for AWT events.
     */
    void removeRouterListener(RouterListener l);
} // RouterAWT
