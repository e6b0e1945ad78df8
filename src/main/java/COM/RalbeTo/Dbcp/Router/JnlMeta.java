/*
 * Builds the journal link pair for a port. getInLink creates a JnlConnect only for a request whose
 * id is 4 and returns null for any other id. getOutLink opens a socket to the configured host and
 * port, wraps it in socket and pipe drivers, and binds a JnlOutLink to the given inbound connect.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.PipeDriver;
import COM.RalbeTo.Dbcp.Server.SocketDriver;

import java.net.Socket;

class JnlMeta implements PortMeta {
    protected int inPort;
    protected String outHost;
    protected int outPort;

    public JnlMeta(int inPort, String outHost, int outPort) {
        this.inPort = inPort;
        this.outHost = outHost;
        this.outPort = outPort;
    }

    public InLink getInLink(Port port, PortSender sender, LinkMessage msg) {
        JnlConnect inLink;
        switch (msg.id) {
            case 4:
                inLink = new JnlConnect(port, sender, inPort, msg);
                break;
            default:
                inLink = null;
        }
        return inLink;
    }

    public OutLink getOutLink(Port port, InLink inLink) {
        OutLink outLink;

        try {
            PipeDriver outPipe = new PipeDriver(port, new SocketDriver(new Socket(outHost, outPort)));
            outLink = new JnlOutLink((JnlConnect) inLink, outPipe, outPort);
        } catch (Throwable e) {
            outLink = null;
        }
        return outLink;
    }
}
