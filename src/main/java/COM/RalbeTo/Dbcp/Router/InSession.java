package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.DbcSession;

/**
 * A DbcSession that takes responses from, and is paired with, an OutSession.
 */
public
interface InSession extends DbcSession {
	public
	void response(LinkMessage msg);

	public
	void setOutSession(OutSession out);
}
