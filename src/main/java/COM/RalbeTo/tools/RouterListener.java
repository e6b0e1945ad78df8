package COM.RalbeTo.tools;

/**
 * <code>RouterListener</code> objects provide the AWT event notification
 * interface for <code>RouterListener</code> notifications.
 * <p>
 * The implementaion of this interface is not thread safe,
 * synchronization must be provided externally.
 *
 * @see         Router
 * @see         RouterLink
 */
public interface RouterListener {
    /**
     * Callled asynchronously when status changed.
     */
    void statusChange(RouterEvent e);
    /**
     * Callled asynchronously when statistics changed (except status).
     */
    void statisticsUpdate(RouterEvent e);
} // RouterListener
