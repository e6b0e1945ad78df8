/*
 * Handles one client connection from its connect request until it is removed. The constructor
 * reads the client's protocol request, gets an OutLink from PortMeta, forwards the connect,
 * rewrites the server's reply for the client and sends it, and then starts a DbcReceiver. Incoming
 * messages go through processRecv, which opens sessions, forwards sign-offs or finds existing
 * sessions. Removal takes two steps while the out side is connected: remove sends a sign-off
 * request, and offResponse finishes the teardown. Session and transaction counters are guarded by
 * this object's monitor.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.DbcLink;
import COM.RalbeTo.Dbcp.Server.DbcReceiver;
import COM.RalbeTo.Dbcp.Server.DbcSession;
import COM.RalbeTo.Dbcp.Server.LinkException;
import COM.RalbeTo.Dbcp.Server.Options;
import COM.RalbeTo.Dbcp.Server.ServerLink;

import java.util.Date;

/**
 *
 * <p>The PortConnect extends the ServerLink class, and will exist as long as the
 * client application is connected to the Router.  It passes the connect request
 * of the client on to the OutLink supplied by the PortMeta and returns the
 * server's response to the client.
 *
 * The remove() method closes the PortConnect, first sending an off request to the
 * OutLink while it is still connected, and then cleaning up the link.
 *
 *
 */
abstract class PortConnect extends ServerLink implements InLink {
    /**
     * This key is passed to ServerLink.codeString by setClientProtocolString.
     */
    private static final int PUBLIC_ENCRYPT_KEY = 1647337825;
    /**
     * This key is passed to ServerLink.codeString by getServerProtocolString to read the server's
     * protocol string.
     */
    private static final int CLIENT_DECRYPT_KEY = 1250101829;
    protected Port port;
    protected String processName;
    protected int processId;
    protected int inLinkId;
    protected String protocolType;
    protected String clientKey;
    protected String serverKey;
    protected String clientId;
    protected int clientLinkId;
    protected Options clientOptions;
    protected Options serverOptions;
    protected int clientEncrypt;
    protected int protocolId;
    protected int clientVersion;
    protected OutLink outLink;
    /**
     * Stays 0 until remove asks the OutLink to sign off, then becomes 118; offResponse compares
     * reply ops against it.
     */
    protected short localOp = 0;
    protected int curSessions = 0;
    protected int curTransactions = 0;
    protected int totSessions = 0;
    protected int totTransactions = 0;
    /**
     * Set when the link is created and cleared on teardown; getInStamp reports it.
     */
    protected Date connectStamp = null;
    /**
     * Set after offResponse has passed one remote sign-off on to the client, so the next reply
     * tears the link down.
     */
    protected boolean off = false;
    /**
     * Keeps remove from sending a second sign-off once one has gone out from either side.
     */
    protected boolean offSent = false;
    protected boolean remove = false;
    protected int inPort;
    protected String logicalUrl = null;
    public boolean offReceived = false;
    public boolean controlledShutdown = false;
    public boolean forcedShutdown = false;
    public boolean lostMaster = false;

    public PortConnect(Port port,
                       PortSender sender,
                       int inPort,
                       LinkMessage conMsg) {
	super(port,
	      sender.getLinkId(),
	      sender,
	      sender.getDriver());

        this.connectStamp = new Date();
	this.port = port;
	this.inPort = inPort;
	this.port.dump("InLink", conMsg);
	processName = sender.getProcessName();
	processId = sender.getProcessId();
	inLinkId = sender.getLinkId();
	int error;
	// fail is the inherited link state, set here from the parse result.
	if (fail = !parseProtocolReq(conMsg)) {
	    error = 0;
	} else {
	    outLink = this.port.getMeta().getOutLink(this.port, this);
	    if (outLink != null) {
		LinkMessage resp = outLink.
		    connect(processName,
			    processId,
			    protocolId,
			    protocolType,
			    clientKey,
			    clientId,
			    clientOptions,
			    clientVersion);
		// The server's error code; 0 means accepted, and any other value fails the link and
		// chooses the message below.
		error = resp.id;
		if (error == 0) {
		    // The reply is reset so it is read from the start: the protocol string, then the coded
		    // server key string, then options.
		    resp.reset();
		    String protocol = resp.getString();
		    serverKey = DbcLink.parseProtocolKey(getServerProtocolString(resp.getString()));
		    serverOptions = new Options(resp);
		    fail = !setProtocolResp(resp, protocol);
		} else {
		    fail = true;
		}
		// The reply is reset again so the dump and the send both see the whole rewritten message.
		resp.reset();
		this.port.dump("InLink out", resp);


		// This sends the connect response back to the client application

		sender.put(resp);
		// The connect has been answered here, so the receiver below starts with no pending
		// message.
		conMsg = null;
	    } else {
		fail = true;
		error = 0;
	    }
	}
	// The receiver is started only for a link that has not failed, and a LinkException while
	// starting it fails the link.
	if (!fail) {
	    receiver = new DbcReceiver(this, driver, conMsg);
	    try {
		receiver.start(0L);
	    } catch (LinkException exception) {
		fail = true;
		error = 0;
	    }
	    this.port.trace("InLink: \"" +
		       driver.getLogicalAddress() + "\"  \"" +
		       driver.getPhysicalAddress() + "\"");
	}
	if (fail) {
	    String message;
	    // Error codes map to a log message; for example, error 9 logs "Protocol version not
	    // supported by server", while 0 or any unlisted code gets the generic rejection.
	    switch (error) {
	    case 3:
	    case 14:
		message = "Protocol not recognized by server";
		break;
	    case 6:
		message = "Insufficient privileges to use this protocol";
		break;
	    case 9:
		message = "Protocol version not supported by server";
		break;
	    case 21:
		message = "Protocol option mismatch";
		break;
	    default:
		message = "Connection rejected by the server";
		break;
	    }
	    this.port.trace("<<" + error + ">> " + message);
	    this.port.log(clientLinkId,
			  0L,
			  0L,
			  5,
			  528,
			  0L,
			  "LogOn Failure: " + message);
	}
    }

    public abstract boolean canActivate(int direction);
    public abstract boolean canKill(int direction);
    public abstract boolean canShutdown(int direction);

    /**
     * Control replies from the OutLink are passed straight on to the client.
     */
    public void ctlResponse(LinkMessage resp) {
	port.dump("ctlResponse()", resp);
	putSend(resp);
    }

    public synchronized int getCurrentSessions() {
	return curSessions;
    }

    public synchronized int getCurrentTransactions() {
	return curTransactions;
    }

    public abstract int getInMode();

    public Date getInStamp() {
	return connectStamp;
    }

    public abstract int getInStatus();
    /**
     * The last built URL is cached, so after the driver goes away it is still returned. For
     * example, logical address "db1" with inPort 7000 gives "db1:7000".
     */
    public String getInUrl() {
	String addr = (driver != null) ?
	    driver.getLogicalAddress() : null;
	if (addr != null)
	    logicalUrl = addr + ":" + inPort;
	return logicalUrl;
    }

    public abstract int getOutMode();

    public Date getOutStamp() {
	return (outLink != null) ? outLink.getStamp() : null;
    }

    public abstract int getOutStatus();

    public String getOutUrl() {
	return (outLink != null) ? outLink.getLogicalUrl() : null;
    }

    protected static String getServerProtocolString(String string) {
	return ServerLink.codeString(string, CLIENT_DECRYPT_KEY);
    }

    public synchronized int getTotalSessions() {
	return totSessions;
    }

    public synchronized int getTotalTransactions() {
	return totTransactions;
    }

    public abstract boolean hasMasterControl();
    public abstract boolean isReadonly(int direction);
    public abstract void notifyIn(boolean trigger);
    public abstract void notifyOut(boolean trigger);

    /**
     * The first reply with an op other than localOp, while off is unset, is passed on to the
     * client and sets off. A null reply, a reply matching localOp, or any reply after off is set
     * tears the link down.
     */
    public void offResponse(LinkMessage ctlResp) {
	port.dump("offResponse(" + localOp + "," + off + ")", ctlResp);
	if (!off &&
	    ctlResp != null && localOp != ctlResp.op) {
	    putSend(ctlResp);
	    off = true;
	} else {
	    connectStamp = null;
	    notifyIn(false);
	    notifyOut(false);
	    superRemove();
	}
    }

    /**
     * Reads in a fixed order: type string, protocol string, options. The message's id and flag
     * carry the protocol id and the client version.
     */
    protected boolean parseProtocolReq(LinkMessage request) {
	String clientProtocol;
	protocolType = request.getString();
	clientProtocol = ServerLink.getClientProtocolString(request.getString());
	clientOptions = new Options(request);
	clientKey = DbcLink.parseProtocolKey(clientProtocol);
	clientEncrypt = DbcLink.getEncrypt(clientKey);
	clientLinkId = DbcLink.parseProtocolLinkId(clientProtocol);
	clientId = DbcLink.parseProtocolClientId(clientProtocol);
	protocolId = request.id;
	clientVersion = request.flag;
	return true;
    }

    /**
     * A null message means the client side has ended, so the in side is notified and remove starts
     * teardown. Op 2 opens a session named by the message and registers it with the OutLink; if
     * that fails, the client gets an op 3 reply with id 0 and an empty body. Op 117 is forwarded
     * as a sign-off, which marks offSent so remove will not send its own.
     */
    public DbcSession processRecv(LinkMessage message) {
	DbcSession session;
	port.trace("in` ProcessRecv(" + message + ")");
	if (message == null) {
	    connectStamp = null;
	    session = null;
	    notifyIn(false);
	    remove();
	} else
	    switch (message.op) {
	    case 2:
		try {
		    session = newSession(message.getString(), message.id);
		    outLink.sessionRequest((InSession) session);
		} catch (LinkException exception) {
		    session = null;
		    message.op = 3;
		    message.id = 0;
		    message.clear();
		    putSend(message);
		}
		break;
	    case 117:
		outLink.offRequest(message);
		offSent = true;
		session = null;
		break;
	    default:
		session = getSession(message.sess);
		break;
	    }
	port.trace("in ProcessRecv(" + message + ") " + session);
	return session;
    }

    /**
     * Teardown happens at once if a sign-off was already requested here or the out side has no
     * stamp. Otherwise, one op 117 sign-off is sent, and offResponse finishes the teardown later.
     */
    public void remove() {
	port.trace("PortConnect remove(" + localOp + "," +
		   this + ") lastLink=" + port.lastLink);

	remove = true;
	if (localOp != 0 || getOutStamp() == null) {
	    // The status is saved into the Port before lastLink is cleared. A failed link is reported
	    // as aborted in and unknown out.
	    if (port.lastLink == this) {
		// A sign-off received from the server is recorded as a controlled shutdown before the
		// status is saved. This has no effect if a forced shutdown or lost master was already
		// flagged.
		if (offReceived)
		    setControlledShutdown(false);
		((JnlConnect) this).priorIn = -1;
		((JnlConnect) this).priorOut = -1;
		port.inStatus = fail ? RouterInterface.STATUS_ABORTED : getInStatus();
		port.outStatus = fail ? RouterInterface.STATUS_UNKNOWN : getOutStatus();
		port.inMode = getInMode();
		port.outMode = getOutMode();
		port.inUrl = getInUrl();
		port.outUrl = getOutUrl();
        	port.trace("removing lastLink=" + this);
		port.lastLink = null;
		// lastLink is cleared first, so these notifications report the values just saved in the
		// Port.
		port.ctl.notifyStatistics(port, 0);
		port.ctl.notifyStatus(port, 0);
		port.ctl.notifyStatus(port, 1);
	    }
	    connectStamp = null;
	    notifyIn(false);
	    superRemove();
	} else if (!offSent) {
	    // Still connected out: ask the OutLink to sign off first
	    // (localOp is set before the request, so offResponse knows a quick reply as our own)
	    localOp = 118;
	    offSent = true;
	    outLink.ctlRequest(newMessage((short) 117, 0));
	}
    }

    protected static String setClientProtocolString(String string) {
	return ServerLink.codeString(string, PUBLIC_ENCRYPT_KEY);
    }

    /**
     * Does nothing once a forced shutdown or lost master is flagged; the trigger is passed only to
     * the in side.
     */
    public void setControlledShutdown(boolean trigger) {
	if (!forcedShutdown && !lostMaster) {
	    controlledShutdown = true;
	    notifyIn(trigger);
	    notifyOut(false);
	}
    }

    /**
     * Rebuilds the reply in place: the protocol string, then the coded "length:key" plus inLinkId,
     * ":" and clientId, then the server options. For example, key "ab", inLinkId 5 and clientId
     * "c" give "2:ab5:c" before coding with the client's encrypt value.
     */
    protected boolean setProtocolResp(LinkMessage resp, String protocol) {
	port.trace("OutState=" + serverOptions.getOption("state", null));
	resp.clear();
	resp.putString(protocol);
	resp.putString(ServerLink.codeString(String.valueOf(serverKey.length()) +
					    ":" +
					    serverKey +
					    inLinkId + ":" +
					    this.clientId,
					    clientEncrypt));
	serverOptions.put(resp);
	return true;
    }

    /**
     * Allocating raises both the current and total counts, while releasing lowers only the current
     * one. The Port passes the change on only if this is its current link.
     */
    public synchronized void setSession(boolean allocate) {
	if (allocate) {
	    curSessions++;
	    totSessions++;
	} else
	    curSessions--;
	port.notifyStatistics(this);
    }

    public synchronized void setTransaction(boolean allocate) {
	if (allocate) {
	    curTransactions++;
	    totTransactions++;
	} else
	    curTransactions--;
	port.notifyStatistics(this);
    }

    /**
     * Logs the link's end before the inherited removal runs.
     */
    protected void superRemove() {
	log(0L,
	    0L,
	    6,
	    1,
	    linkId.longValue(),
	    null);
	super.remove();
    }
}
