/*
 * Builds the two ends of a routed JDBC link for a port. getInLink turns an incoming message with
 * id 1 into an SqlConnect bound to the configured in-port. getOutLink opens a socket to
 * outHost:outPort, wraps it in a SocketDriver inside a PipeDriver, and pairs it with the in link
 * as an SqlOutLink. Either method returns null when it cannot build its side.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.PipeDriver;
import COM.RalbeTo.Dbcp.Server.SocketDriver;

import java.net.Socket;

/**
* SqlMeta -- PortMeta to understand JDBC links.<br>
*
*/
class SqlMeta implements PortMeta {

    /**
     * Port number handed to every SqlConnect created here; outHost and outPort name the server
     * each out link connects to.
     */
    protected int inPort;
    protected String outHost;
    protected int outPort;

    public SqlMeta(
        int inPort,
        String outHost,
        int outPort
    ) {
        this.inPort = inPort;
        this.outHost = outHost;
        this.outPort = outPort;
    }

    /**
    * get the client side.
    */
    public InLink getInLink(
        Port port,
        PortSender sender,
        LinkMessage msg
    ) {
        SqlConnect req;

        // Only message id 1 produces a link; every other id returns null, so the caller gets no in
        // link for that message.
        switch ( msg.id ) {
        case 1:
            req = new SqlConnect( port, sender, inPort, msg );
            break;
        default:
            req = null;
            break;
        }

        return req;
    }

    /**
    * open the server side; null when the connection fails.
    */
    public OutLink getOutLink(
        Port port,
        InLink link
    ) {
      PipeDriver driver;
      OutLink res;

      // Any Throwable in this block yields null: an unreachable host, a refused socket, or a link
      // that is not a PortConnect.
      try {
          driver = new PipeDriver( port, new SocketDriver( new Socket( outHost, outPort )));
          res = new SqlOutLink( (PortConnect) link, driver, outPort );

      } catch ( Throwable exc ) {
          res = null;
      }
      return res;
    }
}
