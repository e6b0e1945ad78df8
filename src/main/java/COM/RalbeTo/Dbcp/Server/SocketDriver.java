/*
 * Carries LinkMessages over one socket through buffered data streams. put writes a message and
 * turns an I/O failure into false, while get reads one message under a socket timeout worked out
 * from an absolute deadline. A timeout raises LinkException 1 and leaves the socket open. Any
 * other read failure closes the driver and yields null, after which isClosed reports true.
 */
package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

/**
* SocketDriver -- LinkDriver over a socket.<br>
*/
public class SocketDriver implements LinkDriver {

    protected Socket socket;
    protected DataInputStream in;
    protected DataOutputStream out;
    protected volatile boolean closed = false;

    public SocketDriver( Socket socket ) throws IOException {
        this.socket = socket;
        in = new DataInputStream( new BufferedInputStream( socket.getInputStream()));
        out = new DataOutputStream( new BufferedOutputStream( socket.getOutputStream()));
    }

    public boolean put( LinkMessage msg ) {
        try {
            // Writes are serialized on the output stream so that puts from different threads
            // cannot interleave the bytes of two messages.
            synchronized ( out ) {
                msg.write( out );
            }
            return true;
        } catch ( IOException exc ) {
            return false;
        }
    }

    public LinkMessage get( long deadline ) throws LinkException {
        try {
            // A deadline of 0 leaves wait at 0, which setSoTimeout treats as no timeout. A
            // deadline of now + 5000 gives a wait of about 5000 ms, and one already past fails
            // before any read.
            int wait = 0;
            if ( deadline > 0 ) {
                wait = (int) ( deadline - System.currentTimeMillis());
                if ( wait <= 0 )
                    throw new LinkException( 1 );
            }
            socket.setSoTimeout( wait );
            return LinkMessage.read( in );
        } catch ( InterruptedIOException exc ) {
            throw new LinkException( 1, exc );
        } catch ( IOException exc ) {
            // end of stream, or the socket was closed
            close();
            return null;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public String getLogicalAddress() {
        return socket.getInetAddress().getHostName();
    }

    public String getPhysicalAddress() {
        return socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch ( IOException exc ) {
        }
    }

    public String toString() {
        return "SocketDriver:" + getPhysicalAddress();
    }
}
