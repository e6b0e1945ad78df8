package COM.RalbeTo.tools;

import java.util.Vector;

/**
 * <code>RouterAWTImplementation</code> objects represent a tree of connection pools
 * (dispatchers), have one client port and at least one server
 * port. A <code>RouterAWTImplementation</code> controls a set of <code>RouterLink</code>s
 * representing the connection pools, and supports AWT listeners
 * on top of <code>RouterImplementation</code>
 * <p>
 * The implementaion of this interface is not thread safe,
 * synchronization must be provided externally.
 *
 * @see         RouterImplementation
 * @see         RouterLink
 */
public class RouterAWTImplementation
    extends RouterImplementation
    implements RouterAWT
{
    /**
     * The list of <code>RouterLintener</code>s for AWT events. These
     * listener is called whenever an event related to this
     * Router appears.
     */
    protected Vector listeners = new Vector();

    /**
     * Add a <code>RouterLintener</code> for AWT events. This
     * listener is called whenever an event related to this
     * Router appears.
     */
    public synchronized void addRouterListener(RouterListener l) {
	// Adding a listener that is already registered does nothing, so each listener is called at
	// most once per event.
	if (!listeners.contains(l))
 	    listeners.addElement(l);
    }

    /**
     * An <code>RouterAWTImplementation</code> cannot have a callback.
     *
     * @throws IllegalStateException always.
     */
    public RouterCallback getCallback() {
	// Always throws. Code that handles any Router must not ask an AWT router for its callback.
	throw new IllegalStateException("Callback not allowed with RouterAWT");
    }

    /**
     * Notify an interested <code>RouterLintener </code> of statistics.
     */
    public void notifyStatistics(String id, int linkNo) {
	// getLink returns null for a link number out of range. The event constructor then throws
	// IllegalArgumentException before any listener is called.
	RouterEvent e = new RouterEvent(getLink(linkNo));
	// Listeners run on the notifying thread, one after another in the order they were added. id is
	// not used.
	for (int i = 0; i < listeners.size(); i++)
	    ((RouterListener)listeners.elementAt(i)).statisticsUpdate(e);
    }

    /**
     * Notify an interested <code>RouterLintener </code> of status change.
     */
    public void notifyStatus(String id, int linkNo) {
	RouterEvent e = new RouterEvent(getLink(linkNo));
	for (int i = 0; i < listeners.size(); i++)
	    ((RouterListener)listeners.elementAt(i)).statusChange(e);
    }

    /**
     * Remove a <code>RouterLintener</code> for AWT events.
     */
    public synchronized void removeRouterListener(RouterListener l) {
	listeners.removeElement(l);
    }

    /**
     * An <code>RouterAWTImplementation</code> cannot have a callback.
     *
     * @throws IllegalStateException always.
     */
    public RouterCallback setCallback(RouterCallback callback) {
	// Always throws, so the inherited queue stays null and no delivery thread is ever started.
	throw new IllegalStateException("Callback not allowed with RouterAWT");
    }
} // RouterAWTImplementation
