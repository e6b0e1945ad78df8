/*
 * Client-side half of a session pair. Client requests are forwarded to the paired OutSession, and
 * responses are sent back to the client through the PortConnect. setOutSession must run before put
 * or remove, because both dereference sess. A successful start response registers the session on
 * the link, and a stop response (op 5) removes it after the reply is sent.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.LinkException;

/**
 * Session on the incoming (client) side of the router.
 */
class BaseInSession implements InSession
{
	protected OutSession	sess = null;
	protected PortConnect	link;
	protected long			sessId;						// jdbcserver session id
	protected String		taskName = null;
	protected int			taskId;						// sessID, task id
	protected int			err = 0;					// status
	protected boolean		inTransaction = false;		// status
	protected boolean		closed = false;				// status

	public
	BaseInSession(PortConnect link) {
		this.link = link;
	}



	/**
	 * Both get methods always return null; messages arrive through put and response instead.
	 */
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
	void put(LinkMessage req)
	{
		link.port.dump("InSession Req", req);
		switch(req.op)
		{
		case 2:				// start request
			// The message is reset before its task name is read.
			req.reset();
			taskName = req.getString();
			taskId = req.id;
			break;
		default:
			break;
		}
		sess.request(req);
	}

	public
	void remove()
	{
		link.port.trace("BaseInSession remove(" + closed + ") " +
			"inTransaction=" + inTransaction);
		// Clears any open transaction first. setTransaction notifies the link only when the state
		// changes.
		setTransaction(false);
		if (!closed)
		{
			closed = true;
			link.setSession(false);
		}
		sess.remove();
		link.remove(this);
	}

	public
	void response(LinkMessage resp)
	{
		switch(resp.op)
		{
		case 3:				// start response
			// A positive id is the new jdbcserver session id. Otherwise the data carries an
			// Integer error code, which is kept in err.
			if (resp.id > 0)
			{
				link.putSession(this, resp.id);	// new jdbcserver session
				// The client's own task id from the start request goes back in flag.
				resp.flag = taskId;				// client task id
				link.setSession(true);
			}
			else
			{
				err = ((Integer)resp.getData()).intValue();
			}
			break;
		default:
			break;
		}
		link.port.dump("InSession Resp(" + resp.sess + "->" + sessId + ") " +
			System.currentTimeMillis(), resp);
		// The session field is rewritten to this session's id before the response is queued to the
		// client.
		resp.sess = (int)sessId;
		link.putSend(resp);
		if (resp.op == 5) {	// stop response
			remove();
		}
	}

	public
	void setOutSession(OutSession out) {
		sess = out;
	}

	public
	void setSessId(long id) {
		sessId = id;
	}

	protected
	void setTransaction(boolean state)
	{
		// Skipping unchanged states keeps the link from seeing repeated updates.
		if (state != inTransaction) {
			link.setTransaction(inTransaction = state);
		}
	}
}
