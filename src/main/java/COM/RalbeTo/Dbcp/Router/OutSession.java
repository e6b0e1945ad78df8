package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.DbcSession;

/**
 *
 * <p>The OutSession interface is implemented by all OutSession objects.  The
 * session object is one connection to the back end database server that is used
 * for transactions initiated by a client application.
 *
 *
 */
public interface OutSession extends DbcSession {
    void request(LinkMessage linkMessage);
    /**
     * Ties this session to the client-side InSession whose requests it carries.
     */
    void setInSession(InSession inSession);
}
