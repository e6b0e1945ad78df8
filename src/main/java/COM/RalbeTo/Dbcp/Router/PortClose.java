package COM.RalbeTo.Dbcp.Router;

import java.net.InetAddress;
import java.net.Socket;

/**
 *
 * <p>This thread connects to the Port's own listening socket on the local host and
 * closes the connection at once, so that a pending accept() returns when the Port
 * is being removed.
 *
 *
 */
class PortClose extends Thread {
    protected int port;
    protected Port env;
    
    public PortClose(Port env, int port) {
	this.env = env;
	this.port = port;
    }
    
    /**
     * Connecting is enough to wake the accept(). The socket is closed at once, and any failure
     * goes to the Port's log.
     */
    public void run() {
	try {
	    Socket socket = new Socket(InetAddress.getLocalHost(),
				       port);
	    socket.close();
	} catch (Throwable throwable) {
	    env.fail(throwable);
	}
    }
}
