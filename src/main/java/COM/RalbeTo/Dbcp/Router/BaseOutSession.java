/*
 * Jdbcserver-side half of a session pair. request sends client messages to the server through the
 * link's send queue. put takes server replies and hands them to the paired InSession. A start
 * request stores this session in sessSave and replaces its id with the slot number, so the start
 * response can find it.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.LinkException;

/**
 * Session on the outgoing (jdbcserver) side of the router.
 */
class BaseOutSession implements OutSession {
	protected InSession		sess = null;
	protected BaseOutLink	link;
	protected long			sessId;						// jdbcserver session id
	protected String		taskName = null;
	protected int			taskId;						// sessID, task id
	protected int			err = 0;					// status

	public
	BaseOutSession(BaseOutLink link) {
		this.link = link;
	}



	public
	LinkMessage get() {
		return(null);
	}

	public
	LinkMessage get(long timeout) throws LinkException {
		return(null);
	}

	public
	long getSessId() {
		return(sessId);
	}

	public
	LinkMessage newMessage(short op, int id) {
		return(link.newMessage(op, id));
	}

	public
	void put(LinkMessage resp)
	{
		switch(resp.op)
		{
		case 3:				// start response
			if (resp.id > 0) {
				link.putSession(this, resp.id);
				resp.flag = taskId;
			}
			else {
				err = ((Integer)resp.getData()).intValue();
			}
			break;
		default:
			break;
		}
		link.connect.port.dump("OutSession Resp " + System.currentTimeMillis(),
			resp);
		sess.response(resp);
	}

	public
	void remove() {
		// The slot is set to null rather than removed, so other sessions keep their slot numbers.
		link.sessSave.setElementAt(null, link.sessSave.indexOf(this));
		link.remove(this);
	}

	public
	void request(LinkMessage req)
	{
		link.connect.port.dump("OutSession Req", req);
		switch(req.op)
		{
		case 2:				// start request
			req.reset();
			taskName = req.getString();
			// The client's task id is kept so put can restore it into flag on the start response.
			taskId = req.id;
			req.id = link.saveSession(this);
			link.connect.port.dump("$$OutSession send", req);
			break;
		default:
			break;
		}
		link.putSend(req);
	}

	public
	void setInSession(InSession in)
	{
		sess = in;
		// Pairing is set in both directions from here.
		sess.setOutSession(this);
	}

	public
	void setSessId(long id) {
		sessId = id;
	}
}
