package COM.RalbeTo.tools;

import java.util.Date;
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
 * @see         Router
 */
public interface RouterLink {
    /**
     * Mode values.
     */
    public static final int MODE_UNKNOWN = 0, MODE_MASTER = 1,
	MODE_STANDBY = 2, MODE_REPLICA = 3;
    /**
     * Status values.
     */
    public static final int STATUS_UNKNOWN = 0, STATUS_ACTIVE = 1,
	STATUS_STANDBY = 2, STATUS_REPLICA = 3, STATUS_SHUTDOWN = 5,
	STATUS_ABORTED = 6;

    /**
     * RouterLink Type values.
     */

    public static final int CLIENT = 1<<0;
    /**
     * CLIENT and SERVER are bit flags. RouterLinkImplementation tests only the CLIENT bit, so a
     * type with both bits counts as a client and a type with neither counts as a server. Status
     * values skip 4: the raw status 4 and any other unlisted code map to STATUS_UNKNOWN. Mode and
     * status constants use the same numbers as the raw router codes, and the link maps them one to
     * one.
     */
    public static final int SERVER = 1<<1;

    /**
     * Cause the link to become active.
     *
     * @return True if the request state is currently active, otherwise false
     */
    boolean activate();
    /**
     * Check whether a link can be become active.
     *
     * @return True if a link can be activated, otherwise false
     */
    boolean canActivate();
    /**
     * Check whether a link can be killed.
     *
     * @return True if the link can be brutally shutdown.
     */
    boolean canKill();
    /**
     * Check whether a link can be shut down. Only orderly
     * links can be shut down.
     *
     * @return True if a link can be shut down safely.
     */
    boolean canShutdown();
    /**
     * Get an enumeration over the connected children.
     *
     * @return all children, or null if there are none.
     */
    Enumeration children();
    /**
     * Get the client URL for this link.
     *
     * @return <code>null</code> if the link is not a client.
     */
    String getClientUrl();
    /**
     * Get current number of sessions for this link.
     */
    long getCurrentSessions();
    /**
     * Get current number of transactions for this link.
     */
    long getCurrentTransactions();
    /**
     * Get the link number.
     *
     * @return the link number within the router
     */
    int getLinkNo();
    /**
     * Get link mode.
     */
    int getMode();
    /**
     * Get router managing this link.
     */
    Router getRouter();
    /**
     * Get the server URL for this link.
     *
     * @return the URL for the server database
     */
    String getServerUrl();
    /**
     * Get time stamp.
     */
    Date getStamp();
    /**
     * Get link status.
     */
    int getStatus();
    /**
     * Get total number of sessions for this link.
     */
    long getTotalSessions();
    /**
     * Get total number of transactions for this link.
     */
    long getTotalTransactions();
    /**
     * Get link type (client or server).
     */
    int getType();
    /**
     * Check whether the link is orphaned.
     */
    boolean isOrphaned();
    /**
     * Ask for brutal shutdown of a link.
     */
    boolean kill();
    /**
     * Get an enumeration over all parents.
     *
     * @return all parents, or null if there are none.
     */
    Enumeration parents();
    /**
     * Ask for orderly shutdown of a link.
     */
    boolean shutdown();
} // RouterLink
