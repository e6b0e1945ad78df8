/*
 * Abstract link from the router to a jdbcserver. connect sends a handshake (op 12/13) and then a
 * protocol exchange (op 6/7) straight through the driver, and only after that starts a receiver
 * and a queued sender. processRecv routes each incoming message: start responses go to sessions by
 * their 1-based slot in sessSave, off responses go to the PortConnect, and everything else goes by
 * session id. Subclasses supply ctlRequest, getActive and offRequest.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.DbcLink;
import COM.RalbeTo.Dbcp.Server.DbcReceiver;
import COM.RalbeTo.Dbcp.Server.DbcSender;
import COM.RalbeTo.Dbcp.Server.DbcSession;
import COM.RalbeTo.Dbcp.Server.LinkDriver;
import COM.RalbeTo.Dbcp.Server.LinkException;
import COM.RalbeTo.Dbcp.Server.MessageQueue;
import COM.RalbeTo.Dbcp.Server.Options;

import java.util.Date;
import java.util.Vector;

abstract
class BaseOutLink extends DbcLink implements OutLink
{
	private static
	final int PUBLIC_ENCRYPT_KEY = 1647337825;

	protected PortConnect	connect;
	/**
	 * A slot index plus one is the id sent in a start request. Removed sessions leave null in
	 * their slot, so later indexes do not shift.
	 */
	protected Vector		sessSave = new Vector();
	protected int			port;			// jdbcserver port number
	protected int			serverVersion;	// jdbcserver version #
	protected int			serverEncrypt;	// jdbcserver encryption key
	protected String		logicalUrl = null;
	protected Options		serverOptions;	// jdbcserver options
	protected Date			connectStamp = null;

	public
	BaseOutLink(PortConnect connect, LinkDriver driver,	int port) {
		super(connect.port, driver);
		this.connect = connect;
		this.port = port;
	}



	public
	LinkMessage connect(String linkId, int version, int errLevel,
		String protocol, String linkURL, String keyw, Options keywOpts,
		int originFlag)
	{
		LinkMessage resp = null;
		int			status = 0;
		long		timeout = 0;

		try
		{
			// Status 0 means success. Each other value is an error code that becomes the id of the
			// returned op 7 message.
			status = logOn(linkId, version, timeout);
			if (status == 0)
			{
				connectStamp = new Date();
				resp = setProtocol(errLevel, protocol, linkURL, keyw, originFlag,
							keywOpts, timeout);
				if (resp == null) {
					status = 6;
				}
			}
		}
		catch (LinkException e) {
			status = 6;
		}

		// A protocol reply's id overrides status. For example, a mismatch gives 14. Without a
		// reply, a synthetic op 7 carries the status, such as 9 after a version mismatch in logOn.
		if (resp != null) {
			status = resp.id;
		}
		else {
			resp = newMessage((short)7, status);
		}

		if (status == 0)
		{
			try
			{
				// The receiver starts before the sender. initSender creates the send queue that
				// the sender needs before start.
				initReceiver(timeout);
				initSender();
				sender.start(timeout);
				connect.port.trace("OutLink: \"" + driver.getLogicalAddress() +
					"\"  \"" + driver.getPhysicalAddress() + "\"");
			}
			catch (LinkException e) {
				status = 6;		// sender fail
			}
		}
		// A null stamp marks the link as not connected, which getStamp reports.
		if (status != 0) {			// connection failure
			connectStamp = null;
		}
		return(resp);
	}

	public
	void ctlRequest(LinkMessage msg)
	{
		ctlRequest(msg, (short)0);
	}

	public abstract
	void ctlRequest(LinkMessage msg, short op);

	public abstract
	boolean getActive();

	public
	String getLogicalUrl()
	{
		// Caches the last address built. For example, "host" with port 8001 gives "host:8001".
		// Without a driver address, the previous value or null is returned.
		String str = (driver != null) ? driver.getLogicalAddress() : null;

		if (str != null) {
			logicalUrl = str + ":" + port;
		}
		return(logicalUrl);
	}

	public
	Date getStamp() {
		return(connectStamp);
	}

	protected
	void initReceiver(long timeout) throws LinkException
	{
		receiver = new DbcReceiver(this, driver, null);
		receiver.start(timeout);
	}

	protected
	void initSender()
	{
		sendQueue = new MessageQueue();
		sender = new DbcSender(this, driver, null);
	}

	protected
	int logOn(String linkId, int version, long timeout) throws LinkException
	{
		LinkMessage req;
		LinkMessage resp;
		int			 status = 0;

		req = connect.newMessage((short)12, version);	// handshake request
		req.putArr((byte)32, new String[] {
			driver.getPhysicalAddress(),						// server url
			driver.getLogicalAddress(),							// remote url
			linkId}, 0);										// connection id
		// linkId stays 0 unless the acknowledge carries a nonzero id and echoes the version in
		// flag.
		this.linkId = 0;
		if ((resp = requestDirect(req, timeout)) != null)
		{
			if (resp.op == 13)		// handshake acknowledge
			{
				// An id of 0 is a refusal, and its numeric data is the status. A wrong op gives 1,
				// a version mismatch gives 9, and no reply throws LinkException(4).
				if (resp.id == 0) {
					status = ((Number)resp.getData()).intValue();
				}
				else if (resp.flag == version)
				{
					this.linkId = resp.id;
				}
				else {
					status = 9;
				}
			}
			else {
				status = 1;
			}
		}
		else {
			throw new LinkException(4);
		}
		return(status);
	}

	public abstract
	void offRequest(LinkMessage req);

	public
	DbcSession processRecv(LinkMessage msg)
	{
		DbcSession	sess = null;

		if (msg == null)
		{
			// A null message means the link is gone, so the link removes itself and returns no
			// session.
			remove();
		}
		else
		{
			switch(msg.op)
			{
			case 3:						// start response
				connect.port.trace("OutLink: got START_RESP " + msg);
				// flag holds the 1-based slot from saveSession. Out-of-range values yield no
				// session.
				if ((msg.flag > 0) && (msg.flag <= sessSave.size())) {
					sess = (DbcSession)sessSave.elementAt(msg.flag - 1);
				}
				break;
			case 118:					// off response, forward to connect
				connect.port.trace("OutLink: got OFF_RESP " + msg);
				connect.offResponse(msg);
				break;
			default:					// forward to session
				sess = getSession(msg.sess);
				break;
			}
		}
		return(sess);
	}

	public
	void remove()
	{
		connect.port.trace("OutLink remove() " + this);
		// The stamp is cleared and the connect is told that the outgoing side is down before
		// superclass cleanup.
		connectStamp = null;
		connect.notifyOut(false);
		super.remove();
	}

	protected
	LinkMessage requestDirect(LinkMessage req, long timeout)
		throws LinkException
	{
		// Bypasses the send queue. Used only before the sender exists. A failed put gives null.
		return(driver.put(req) ? driver.get(timeout) : null);
	}

	public
	int saveSession(DbcSession sess)
	{
		int rc;

		// Synchronized, so concurrent starts get distinct slots. The new size is the 1-based index
		// of the added entry.
		synchronized(sessSave) {
			sessSave.addElement(sess);
			rc = sessSave.size();
		}

		return(rc);
	}

	public
	boolean sessionRequest(InSession incoming)
	{
		boolean rc = true;
		OutSession	sess;

		try
		{
			// Creates the outgoing half and pairs it with the incoming session. A failure is
			// logged and reported as false.
			sess = (OutSession)newSession(null, 0);
			sess.setInSession(incoming);
		}
		catch (LinkException e)
		{
			connect.port.stack(e);
			rc = false;
		}
		return(rc);
	}

	protected
	LinkMessage setProtocol(int errLevel, String protocol,
		String linkURL, String keyw, int originFlag,
		Options keywOpts, long timeout) throws LinkException
	{
		LinkMessage resp;
		LinkMessage req;
		String		clientProtocol;
		String		serverProtocol;
		String		serverURL;

		req = connect.newMessage((short)6, errLevel);	// connect request
		// The string is the URL length, ":", the URL, linkId, ":" and keyw. For example, "ab", 7
		// and "k" give "2:ab7:k" before encoding.
		clientProtocol = new StringBuffer().append(linkURL.length()).append(
			":").append(linkURL).append(linkId).append(":").append(keyw).toString();
		clientProtocol = PortConnect.setClientProtocolString(clientProtocol);
		req.putString(protocol);
		req.putString(clientProtocol);
		if (keywOpts != null) {
			keywOpts.putOptional(req);
		}
		req.flag = originFlag;
		connect.port.dump("Protocol Out", req);
		resp = requestDirect(req, timeout);
		connect.port.dump("Protocol In", resp);
		if (resp != null)
		{
			if (resp.op == 7)		// connect response
			{
				if (resp.id == 0)
				{
					serverURL = resp.getString();
					serverProtocol = PortConnect.getServerProtocolString(
						resp.getString());
					serverOptions = new Options(resp);
					serverEncrypt = getEncrypt(parseProtocolKey(serverProtocol));
					serverVersion = resp.flag;
					// The server must echo this link id, the requested protocol as its URL, and
					// the client keyword. Otherwise the id becomes 14 and the data is cleared.
					if ((parseProtocolLinkId(serverProtocol) != linkId) ||
						(!protocol.equals(serverURL)) ||
						(!parseProtocolClientId(serverProtocol).equals(keyw)))
					{
						resp.id = 14;
						resp.clear();			// no jdbcserver response
					}
				}
			}
			else
			{
				// Any reply other than op 7 is replaced by an op 7 with id 1.
				resp = newMessage((short)7, 1);
			}
		}
		return(resp);
	}
}
