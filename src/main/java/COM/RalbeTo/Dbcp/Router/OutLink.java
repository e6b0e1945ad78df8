/*
 * Declares what the router needs from one connection to a remote database server: a connect call
 * that returns the server's reply, control and sign-off requests, session requests, and the state,
 * logical URL and timestamp that are reported for monitoring.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.Options;

import java.util.Date;

/**
 *
 * <p>The OutLink interface represents one connection to a remote database server.
 *
 * @see JnlOutLink
 *
 */
public interface OutLink {
    /**
     * PortConnect reads the reply's id as an error code, where 0 means accepted, and then reads a
     * protocol string, a coded key string and options from its body.
     */
    LinkMessage connect(String processName,
                        int processId,
                        int protocolId,
                        String protocolType,
                        String clientKey,
                        String clientId,
                        Options options,
                        int version);
    void ctlRequest(LinkMessage linkMessage);
    void ctlRequest(LinkMessage linkMessage, short op);
    boolean getActive();
    String getLogicalUrl();
    Date getStamp();
    void offRequest(LinkMessage linkMessage);
    boolean sessionRequest(InSession inSession);
}
