/*
 * Wraps another LinkDriver and forwards every call to it unchanged, so messages, deadlines, closed
 * state and addresses are those of the inner driver. Only toString differs, adding a "Pipe:"
 * prefix.
 */
package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
* PipeDriver -- LinkDriver that passes each call to an inner driver
* on behalf of a server environment.<br>
*/
public class PipeDriver implements LinkDriver {

    protected ServerEnvironment env;
    protected LinkDriver inner;

    public PipeDriver( ServerEnvironment env, LinkDriver inner ) {
        this.env = env;
        this.inner = inner;
    }

    public boolean put( LinkMessage msg ) {
        return inner.put( msg );
    }

    /**
     * The deadline goes through as given, so what it means and any LinkException it raises come
     * from the inner driver.
     */
    public LinkMessage get( long deadline ) throws LinkException {
        return inner.get( deadline );
    }

    public boolean isClosed() {
        return inner.isClosed();
    }

    public String getLogicalAddress() {
        return inner.getLogicalAddress();
    }

    public String getPhysicalAddress() {
        return inner.getPhysicalAddress();
    }

    public void close() {
        inner.close();
    }

    public String toString() {
        return "Pipe:" + inner;
    }
}
