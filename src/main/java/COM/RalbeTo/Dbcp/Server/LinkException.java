package COM.RalbeTo.Dbcp.Server;

/**
* LinkException -- failure on a link.<br>
*
* Error 1 is a read that timed out, 4 is no reply.
*/
public class LinkException extends Exception {

    protected int error;
    protected Throwable exception;

    public LinkException( int error ) {
        this( error, null );
    }

    public LinkException( int error, Throwable exception ) {
        super( "LinkException " + error );
        this.error = error;
        this.exception = exception;
    }

    public int getError() {
        return error;
    }

    /**
     * @return the cause, or null
     */
    public Throwable getException() {
        return exception;
    }
}
