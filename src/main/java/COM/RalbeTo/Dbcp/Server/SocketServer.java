/*
 * Listens on one port, binding it in the constructor and reporting a bind failure as
 * IllegalArgumentException, and wraps each accepted socket in a new SocketDriver. After close,
 * accept returns null instead of throwing, which is how callers see the closed state. getPort
 * reports the port actually bound.
 */
package COM.RalbeTo.Dbcp.Server;

import java.io.IOException;
import java.net.ServerSocket;

/**
* SocketServer -- ServerDriver listening on a port on all local addresses.<br>
*/
public class SocketServer implements ServerDriver {

    protected ServerSocket server;
    protected ServerEnvironment env = null;

    public SocketServer( int port ) {
        try {
            server = new ServerSocket( port );
        } catch ( IOException exc ) {
            throw new IllegalArgumentException( "port " + port + ": " + exc.getMessage());
        }
    }

    public void setEnv( ServerEnvironment env ) {
        this.env = env;
    }

    public LinkDriver accept() {
        try {
            return new SocketDriver( server.accept());
        } catch ( IOException exc ) {
            // closed
            return null;
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() {
        try {
            server.close();
        } catch ( IOException exc ) {
        }
    }

    public String getPhysicalAddress() {
        return server.getInetAddress().getHostAddress() + ":" + getPort();
    }
}
