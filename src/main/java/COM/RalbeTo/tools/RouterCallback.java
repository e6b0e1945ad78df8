package COM.RalbeTo.tools;

/**
 * <code>RouterCallback</code> provides a callback interface to be called
 * asynchronously on events in the tree of Router and <code>RouterLink</code>s.
 *
 * @see         Router
 * @see         RouterLink
 */
public interface RouterCallback {
    /**
     * Callled asynchronously when status changed.
     */
    void statusChange(RouterLink s);
    /**
     * Callled asynchronously when statistics changed.
     */
    void statisticsUpdate(RouterLink s);
} // RouterCallback
