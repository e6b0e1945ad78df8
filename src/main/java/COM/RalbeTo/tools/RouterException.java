package COM.RalbeTo.tools;

/**
 * Carries an int error code beside the message. CREATE is the only code defined, and RouterManager
 * uses it for every failed build.
 */
public class RouterException extends Exception {
    /**
     * Error codes.
     */
    public static final int CREATE = 1;

    /**
     * Error code.
     */
    protected int err;

    /**
     * Create a new Exception. The string represents a (error) condition
     * that made it impossible to construct the <code>Router</code>.
     *
     * @param err error code
     * @param str error details
     */
    public RouterException(int err, String str) {
	super(str);
	this.err = err;
    }

    /**
     * The error code associated with the Exception.
     */
    public int getError() {
	return err;
    } // getError
} // RouterException
