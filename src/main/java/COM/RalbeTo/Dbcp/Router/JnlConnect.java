package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.DbcSession;
import COM.RalbeTo.Dbcp.Server.Options;

import java.util.Date;

/**
 * Inbound journal link from a master server, paired with an outbound link
 * to a standby or replica server.
 */
 
class JnlConnect extends PortConnect {
	public static final int MODE_UNKNOWN = 0;
	public static final int MODE_MASTER = 1;
	public static final int MODE_STANDBY = 2;
	public static final int MODE_REPLICA = 3;
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_STANDBY = 2;
	public static final int STATUS_REPLICA = 3;
	public static final int STATUS_SHUTDOWN = 5;
	public static final int STATUS_ABORTED = 6;

	protected int forceResponse;
	protected int forceCode;
	protected int inMode;
	protected int outMode;

	protected boolean setNoShutdown;
/** Session ids handed out while a forced response is pending. */
	protected int sessId;
	protected int triggerOut;
	protected boolean readonly;
/** Prior incoming Link status when last logged. */
	protected int priorIn;
	protected int priorOut;
	protected Date priorInStamp;
	protected Date priorOutStamp;
	protected int priorInStatus;
	protected int priorOutStatus;
	protected boolean priorInReadonly;
	protected boolean priorOutReadonly;

/**
 * Construct an inbound connect and read the in and out modes from the
 * client and server options.
 */
	public JnlConnect(Port port, PortSender sender, int inPort, LinkMessage req) {
		super(port, sender, inPort, req);
		forceResponse = 0;
		forceCode = 0;
		inMode = MODE_MASTER;
		outMode = MODE_STANDBY;
		setNoShutdown = true;
		triggerOut = 0;
		readonly = false;
		// Incremented before use, so the first id handed out is 0x40000001.
		sessId = 0x40000000;
		// A prior of -1 never matches a real status, so the first status query always traces and
		// the first notify always reports.
		priorIn = -1;
		priorOut = -1;
		priorInStamp = null;
		priorOutStamp = null;
		priorInStatus = -1;
		priorOutStatus = -1;
		priorInReadonly = false;
		priorOutReadonly = false;
		// The modes are read only when the base connect succeeded; otherwise they stay MASTER and
		// STANDBY.
		if (!fail) {
			inMode = getMode(clientOptions);
			outMode = getMode(serverOptions);
			this.port.trace("inMode="+inMode+" outMode="+outMode
							+" heartBeat="+clientOptions.getOption("hb", null));
			if ((outMode == JnlConnect.MODE_STANDBY)
					&& (((BaseOutLink) outLink).serverVersion < 301)) {
/**	Older standby servers get an initial control request. */
				LinkMessage msg = newMessage((short) 73, 0);
				// The op 74 reply is registered as pending. JnlOutLink answers it once with
				// control id 3, because setNoActive is false only for these servers.
				outLink.ctlRequest(msg, (short) 74);
			}
		}
	}

  /**
   *  Test to see if we are ready to switch the secondary active.
   *  @return true if completing a switchOutActive would be successful.
   */
	public boolean canActivate(int direction) {
		// Direction 0 never allows activation.
		if (direction == 0) {
			return false;
		}
		boolean open = (getInStamp() != null);
		int status = getInStatus();
		int outStatus = getOutStatus();
		// With an inbound connection, the master must be active or standby. Without one, it must
		// not be shut down or readonly, and the client must be 301 or later.
		return (outStatus == STATUS_STANDBY) &&
					(open
						? (status == STATUS_ACTIVE) || (status == STATUS_STANDBY)
						: (status != STATUS_SHUTDOWN) && !readonly && hasMasterControl());
	}

  /**
   *  Test to see if we are ready to kill the inbound (0) or outbound side.
   *  @return true if completing a killIn or killOut would be successful.
   */
	public boolean canKill(int direction) {
		// Killing either side requires the outbound link to be connected.
		boolean ok = (getOutStamp() != null);
		if (ok) {
			int inStatus = getInStatus();
			if (direction == 0) {
				ok = (this.connectStamp != null);
				if (ok) {
					switch (inStatus) {
					case STATUS_ACTIVE:
					case STATUS_STANDBY:
					case STATUS_REPLICA:
					break;
					default:
					ok = false;
					}
				}
			} else if (((BaseOutLink) outLink).serverVersion < 301) {
				// Servers before 301 can be killed only while the master is active.
				ok =  (inStatus == STATUS_ACTIVE);
			} else {
				switch (getOutStatus()) {
				case STATUS_ACTIVE:
					// An active secondary can be killed only when it is daisy chained.
					ok = ((JnlOutLink) outLink).daisyChained;
				break;
				case STATUS_REPLICA:
				case STATUS_STANDBY:
					// A standby or replica is killed only while the master still runs writable;
					// otherwise canShutdown applies instead.
					ok = inStatus != STATUS_SHUTDOWN && !readonly;
				break;
				default:
					ok = false;
				}
			}
		}
		return ok;
	}

  /**
   *  Test to see if we are ready to shut down the inbound (0) or outbound side.
   *  @return true if completing a shutdownIn or shutdownOut would be successful.
   */
	public boolean canShutdown(int direction) {
		int inStatus = getInStatus();
		boolean ok;
		if (direction == 0) {
			ok = (this.connectStamp != null) && hasMasterControl();
			if (ok) {
				switch (inStatus) {
				case STATUS_ACTIVE:
				case STATUS_STANDBY:
				case STATUS_REPLICA:
				break;
				default:
				ok = false;
				}
			}
		} else {
			// Shutting down the secondary needs an outbound server of 301 or later.
			ok = (getOutStamp() != null) && (((JnlOutLink) outLink).serverVersion >= 301);
			if (ok) {
				switch (getOutStatus()) {
				case STATUS_ACTIVE:
					break;
				case STATUS_REPLICA:
				case STATUS_STANDBY:
					// This is the reverse of canKill: a standby or replica shuts down only after
					// the master has shut down or is readonly.
					ok = (inStatus == STATUS_SHUTDOWN) || readonly;
				break;
				default:
					ok = false;
				}
			}
		}
		return ok;
	}

  /**
   *  A response to our own pending request drops the master and removes this link.
   */
	public void ctlResponse(LinkMessage msg) {
		if (msg.op == this.localOp) {
			// Cleared first, so a later reply with the same op is passed to the superclass.
			this.localOp = 0;
			lostMaster = true;
			notifyIn(true);
			notifyOut(true);
			remove();
		} else {
			super.ctlResponse(msg);
		}
	}

/** Simple scan for parsing ';' separated options. */
	protected static long extractLong(String option, int index) {
		long value;
		try {
			// An empty or non-numeric field gives 0 instead of an exception.
			value = Long.parseLong(extractString(option, index));
		} catch (NumberFormatException nfe) {
			value = 0;
		}
		return value;
	}

/** Simple scan for parsing ';' separated options. */
	protected static String extractString(String option, int index) {
		String value;
		if (option != null) {
			int ix = 0;
			for (int ndx;;) {
				// Fields are counted from 0, and a missing field gives "". For "a;12;b", index 1
				// gives "12", index 2 gives "b" and index 3 gives "".
				if (((ndx = option.indexOf(';', ix)) < 0) && (index != 0)) {
					value = "";
					break;
				}
				if (index-- == 0) {
					value = option.substring(ix, (ndx < 0) ? option.length() : ndx);
					break;
				}
				ix = ndx + 1;
			}
		} else {
			value = "";
		}
		return value;
	}

  /**
   * Send a forced error response on the inbound link; newer clients
   * also get the mode attached.
   * @return -1 when code is 23, otherwise 0
   */
	public int forceMessage(int code, int mode) {
		LinkMessage response;
		// Clients before 301 get error id 23 with no data; later ones get id 24 carrying the mode.
		if (clientVersion < 301) {
			 response = newMessage((short) 1, 23);
		} else {
			response = newMessage((short) 1, 24);
			response.putData((byte) 112, (byte) 0, new Integer(mode), 0);
		}
		port.trace("forceMessage("+code+","+mode+") "+response);
		putSend(response);
		// Returning -1 keeps forceResponse nonzero in processRecv, so requests are still answered
		// locally without resending the error. Returning 0 ends forced handling.
		return (code == 23) ? -1 : 0;
	}

	public int getInMode() {
		return inMode;
	}

/**
 * @return Inbound journal server status.
 */
	public synchronized int getInStatus() {
		// Shutdown outranks abort, and abort outranks the mode.
		int status =  (controlledShutdown
						? STATUS_SHUTDOWN
						: (lostMaster || forcedShutdown)
							? STATUS_ABORTED
							: (inMode == MODE_MASTER)
								? STATUS_ACTIVE
								: (inMode == MODE_STANDBY)
									? STATUS_STANDBY
									: STATUS_REPLICA);
		// A client of 301 or later that is active but not connected is reported as unknown.
		if ((status == STATUS_ACTIVE)
					&& (this.connectStamp == null)
					&& (clientVersion >= 301)) {
			status = STATUS_UNKNOWN;
		}
		if (status != priorIn) {
			port.trace("getInStatus("+inMode+")"
					+" ctlShut="+controlledShutdown + " forShut="+forcedShutdown
					+" lostMaster="+lostMaster+" >> "+status+"("+priorIn+")");
		}
		// priorIn only limits tracing; notifications compare against priorInStatus.
		priorIn = status;
		return status;
	}

	protected int getMode(Options options) {
		String status = options.getOption("state", null);
		int mode = MODE_UNKNOWN;
		if (status != null) {
			try {
				// The mode is the low four bits of the second ';' field. For example, "x;17" gives
				// 17 & 15 = 1, MODE_MASTER. Any other value leaves MODE_UNKNOWN.
				int value = (int) (extractLong(status, 1) & 15);
				switch (value) {
			case 1:
				mode = MODE_MASTER;
				break;
			case 3:
				mode = MODE_REPLICA;
				break;
			case 2:
				mode = MODE_STANDBY;
				break;
				}
			} catch (NumberFormatException nfe) {
			// mode stays unknown
			}
		}
	 return mode;
	}

	public int getOutMode() {
		return outMode;
	}

/**
 * @return Secondary journal server status.
 */
	public synchronized int getOutStatus() {
		int status;
		if (outLink == null) {
			status = STATUS_UNKNOWN;
		} else {
			JnlOutLink out = (JnlOutLink) this.outLink;
			// A forced shutdown outranks a controlled one.
			if (out.controlledShutdown || out.forcedShutdown) {
				status = (out.forcedShutdown)
							? STATUS_ABORTED
							: STATUS_SHUTDOWN;
			} else if (lostMaster && !hasMasterControl() || out.setActive) {
				status = STATUS_ACTIVE;
			} else if (outMode == MODE_STANDBY) {
				status = STATUS_STANDBY;
			} else if (outMode == MODE_REPLICA) {
				status = STATUS_REPLICA;
			} else {
				status = STATUS_UNKNOWN;
			}
			if (status != priorOut) {
				port.trace("getOutStatus("+outMode+")"
						+" ctlShut="+out.controlledShutdown+" forShut="+out.forcedShutdown
						+" lostMaster="+lostMaster+" >> "+status+"("+priorOut+")");
			}
			priorOut = status;
		}
		return status;
	}

	public boolean hasMasterControl() {
		return (clientVersion >= 301);
	}

/**
 * @param out greater than zero for the outgoing link, otherwise the incoming link.
 * @return if the outgoing or incoming link is readonly.
 */
 	public boolean isReadonly(int out) {
 		// Inbound readonly counts only while the inbound side is connected.
 		boolean readOnly = readonly && (this.connectStamp != null);
 		if (out > 0) {
 			int status = getOutStatus();
			// The secondary is readonly when the master is readonly or shut down, and only while
			// the secondary is standby or replica.
			readOnly = (readOnly || (getInStatus() == STATUS_SHUTDOWN))
				&&	((status == STATUS_STANDBY || (status == STATUS_REPLICA)));
 		}
 		return readOnly;
 	}

  /**
   *  Kill the inbound side.
   */
	public boolean killIn() {
		boolean ok = canKill(0);
		if (ok) {
			// The secondary is told before the master gets its forced error.
			outLink.ctlRequest(
				newMessage((short) 75, 27),
				(short) 76);
			// Set before the forced error, which a master may answer by closing at once.
			offSent = true;
			// Set before notifyIn, so the reported status is STATUS_ABORTED.
			forcedShutdown = true;
			forceMessage(23, 24);
			notifyIn(true);
		}
		return ok;
	}

  /**
   *  Abort the secondary server.
   *  @return true if kill command was sent.
   */
	public boolean killOut() {
		boolean ok = canKill(1);
		if (ok) {
			// The next inbound message gets a forced error with mode 9.
			setForceResponse(23, 9);
			// JnlOutLink treats a reply to either id 10 or id 25 as a forced shutdown.
			LinkMessage msg = newMessage((short) 75,
							(((JnlOutLink) outLink).serverVersion < 301)
								? 10
								: 25);
			outLink.ctlRequest(msg, (short) 76);
			((JnlOutLink) outLink).forcedShutdown = true;
			notifyOut(true);
		}
		return ok;
	}

	public DbcSession newSession(String taskName, int taskId) {
		return new JnlInSession(this);
	}

/** Report the inbound link status to the port. */
	protected void notifyIn(int status, boolean trigger) {
		port.notifyStatus(this, 0, "Master", status, trigger, (status != priorInStatus));
	}

	public synchronized void notifyIn(boolean trigger) {
		int status = getInStatus();
		Date stamp = getInStamp();
		boolean readOnly = isReadonly(0);
		// Stamps are compared by reference, so a new stamp object reports even when its time is
		// equal.
		if ((status != priorInStatus) || (stamp != priorInStamp) || (readOnly != priorInReadonly)) {
/**	When the inbound link goes away, report the outbound status first.*/
			if ((stamp == null) && (stamp != priorInStamp)) {
				notifyOut(getOutStatus(), false);
			}
			notifyIn(status, trigger);
			priorInStatus = status;
			priorInStamp = stamp;
			priorInReadonly = readOnly;
		}
	}

/** Report the outbound link status to the port. */
	protected void notifyOut(int status, boolean trigger) {
		port.notifyStatus(this, 1,
				(outMode == JnlConnect.MODE_STANDBY)
					? "Standby"
					: ((outMode == JnlConnect.MODE_REPLICA) 
						? "Replica"
						: "Mirror"),
				status,
				trigger,
				(status != priorOutStatus));
	}

	public synchronized void notifyOut(boolean trigger) {
		int status = getOutStatus();
		Date stamp = getOutStamp();
		boolean readOnly = isReadonly(1);
		if ((status != priorOutStatus) || (stamp != priorOutStamp) || (readOnly != priorOutReadonly)) {
/**	When the outbound link goes away, report the inbound status first.*/
			if ((stamp == null) && (stamp != priorOutStamp)) {
				notifyIn(getInStatus(), false);
			}
			notifyOut(status, trigger);
			priorOutStatus = status;
			priorOutStamp= stamp;
			priorOutReadonly = readOnly;
		}
	}

  /**
   *  Send Off Response on our inbound connection; unless it answers our
   *  own pending request, the controlled shutdown is cleared first.
   */
	public void offResponse(LinkMessage response) {
		if ((response == null) || (this.localOp != response.op)) {
			setControlledShutdown(false);
		}
		super.offResponse(response);
	}

  /**
   *  Validate the protocol request.
   */
	protected boolean parseProtocolReq(LinkMessage request) {
		boolean ok = super.parseProtocolReq(request);
		if (ok) {
/** Refuse a direct link from another arbiter. */
			ok = ((clientOptions.getOption("flags", 0)
					& 0x4000) == 0);
		}
		// A refused request is rewritten in place as error op 7 id 21, also when the superclass
		// refused it.
		if (!ok) {
			port.log(
				linkId.intValue(),
				0,
				0,
				5,
				528,
				0,
				"Log On Failure: Direct link from another Arbiter");
			request.clear();
			request.id = 21;
			request.op = 7;
		}
		return ok;
	}

/*
 * A null message means the inbound link was lost.
 */
	public DbcSession processRecv(LinkMessage msg) {
		DbcSession session = null;
		if (msg != null) {
			if (forceResponse != 0) {
				port.trace("JournalInLink: forceResponse(" + forceResponse + "," + forceCode + ") to " + msg);
				// A positive code is sent once. forceMessage returns -1 for code 23, which keeps
				// the handling below on; 0 resumes normal processing.
				if (forceResponse > 0) {
					forceResponse = forceMessage(forceResponse, forceCode);
				}
				if (forceResponse != 0) {
/**	While a forced response is pending, answer requests here and drop the rest. */
					switch (msg.op) {
					case 2:
						msg.clear();
						// The request id moves to flag, and a local session id replaces it.
						msg.flag = msg.id;
						msg.op = 3;
						msg.id = ++sessId;
						putSend(msg);
						return session;
					case 4:
						msg.clear();
						msg.op = 5;
						putSend(msg);
						return session;
					case 71:
						msg.clear();
						msg.op = 72;
						putSend(msg);
						return session;
					case 73:
						msg.op = 74;
						putSend(msg);
						return session;
					// Clients of 301 or later get an off reply; older ones get none.
					case 117:
						offReceived = true;
						if (clientVersion >= 301) {
							setControlledShutdown(false);
							putSend(newMessage((short) 118, 0));
						}
						return session;
					default:
						return session;
					}
				}
			}
		} else if (!controlledShutdown && (getOutStamp() != null) && !remove
					&& (getOutStatus() == STATUS_STANDBY) && !setNoShutdown) {
			// setNoShutdown is false only after setProtocolResp saw a client before 301. This asks
			// the standby to activate, and the message then falls through case 75 to be forwarded.
			// localOp 76 lets ctlResponse recognise the reply and remove this link.
			msg = newMessage((short) 75, 4);
			this.localOp = 76;
		} else {
			// A deferred activation set by switchOutActive.
			if (triggerOut != 0) {
				outLink.ctlRequest(
					newMessage((short) 75, triggerOut),
					(short) 76);
			} else if (getOutStamp() != null) {
				// A secondary of 301 or later is killed once when the master drops.
				// offResponse(null) clears the controlled shutdown, and processing ends here.
				if (!forcedShutdown && !lostMaster && (((BaseOutLink) outLink).serverVersion >= 301)) {
					lostMaster = true;
					outLink.ctlRequest(
						newMessage((short) 75, 27),
						(short) 76);
					offResponse(null);
					return null;
				}
			}
			// Set before notifyIn, so the inbound status reads aborted unless a controlled
			// shutdown is pending.
			lostMaster = true;
			this.connectStamp = null;
			notifyIn(false);
		}
		if (msg != null) {
			switch (msg.op) {
			case 75:
			port.trace("JnlConnect gets JOURNAL_CTL " + msg);
				switch (msg.id) {
				// After this break the message still falls through and is forwarded.
				case 10:
					offSent = true;
					forcedShutdown = true;
					notifyIn(false);
					break;
				// The master is set active locally, and this message is not forwarded.
				case 12:
					inMode = MODE_MASTER;
					port.log(
						linkId.intValue(),
						0,
						0,
						5,
						528,
						0,
						"Master Set Active");
					notifyIn(false);
					return session;
				}
/**	Falls through to forward the message on the outbound link. */
			case 73:
				outLink.ctlRequest(msg);
				return session;
			case 117:
				// A secondary of 301 or later gets control id 26 after the client has its off
				// reply.
				if (((JnlOutLink) outLink).serverVersion >= 301) {
					port.trace("JnlConnect got OFF_LINK " + msg);
					msg.op = 118;
					msg.id = 0;
					offResponse(msg);
					offSent = true;
					msg = newMessage((short) 75, 26);
					outLink.ctlRequest(msg, (short) 76);
					return session;
				}
				setControlledShutdown(false);
				break;
			}
		}
		return super.processRecv(msg);
	}

	public void processSend(LinkMessage msg) {
	}

	public void remove() {
		super.remove();
	}

	public void setForceResponse(int code, int mode) {
		// The first pending code wins, and later calls are ignored until forceMessage returns 0.
		if (this.forceResponse == 0) {
			forceResponse = code;
			forceCode = mode;
		}
	}

  /**
   *  Build the protocol response and adjust the server flags.
   */
	protected boolean setProtocolResp(LinkMessage response, String protocol) {
		// The response version is raised to at least 301.
		if (response.flag < 301) {
			response.flag = 301;
		}
		// The log on is refused when bit 0x4 is set without 0x2000; the secondary is then killed
		// as in killOut.
		int flags = serverOptions.getOption("flags", 0);
		port.trace("setProtocolResp flags="+Integer.toHexString(flags));
/** A daisy chain must go through an arbiter. */
		if ((flags & 0x2004) == 4) {
			port.log(
				linkId.intValue(),
				0,
				0,
				5,
				528,
				0,
				"Log On Failure: Daisy Chain requires Arbiter");
			response.clear();
			response.id = 21;
			response.op = 7;
			LinkMessage msg = newMessage((short) 75,
					((JnlOutLink) outLink).serverVersion < 301
						? 10
						: 25);
			outLink.ctlRequest(msg, (short) 76);
			((JnlOutLink) outLink).forcedShutdown = true;
			notifyOut(true);
			return false;
		}
		// False only for clients before 301, which enables the standby activation in processRecv
		// when the inbound link drops.
		setNoShutdown = (clientVersion >= 301);
		if (setNoShutdown) {
			// Keeps only bits 0x2000, 0x8 and 0x4, and adds 0x4001. For example, 0x200C becomes
			// 0x600D.
			serverOptions.setOption("flags", String.valueOf(0x4001 | (flags & 0x200c)));
		}
		return super.setProtocolResp(response, protocol);
	}

  /**
   *  Shut down the inbound side, telling the secondary first if connected.
   */
	public boolean shutdownIn() {
		boolean ok = canShutdown(0);
		if (ok) {
			// The secondary is told first, with op 117 before server 301 and control id 26 after.
			if (getOutStamp() != null) {
				 if (((JnlOutLink) outLink).serverVersion
						< 301) {
					 outLink.ctlRequest(
						newMessage((short) 117,
						0),
						(short) 118);
				 } else {
						outLink.ctlRequest(
						newMessage((short) 75,
						26),
						(short) 76);
				 }
			}
			// Old clients are logged off at once. Newer ones get a forced error with mode 22 and
			// stay in controlled shutdown.
			if (clientVersion < 301) {
				offResponse(null);
			} else {
				forceMessage(23, 22);
				setControlledShutdown(true);
			}
		}
		return ok;
	}

  /**
   *  Shut down the secondary server.
   */
	public boolean shutdownOut() {
		boolean ok = canShutdown(1);
		if (ok) {
			setForceResponse(23, 9);
			LinkMessage msg = newMessage((short) 75, 23);
			// Set immediately; the id 23 reply sets it again in JnlOutLink.
			outLink.ctlRequest(msg, (short) 76);
			((JnlOutLink) outLink).controlledShutdown = true;
			notifyOut(true);
		}
		return ok;
	}

  /**
   * Switch the secondary server active.
   */
	public boolean switchOutActive() {
		// A reply to control id 4 sets setActive in JnlOutLink, so getOutStatus then reports
		// STATUS_ACTIVE.
		boolean ok = canActivate(1);
		if (ok) {
			if (clientVersion < 301) {
				offResponse(null);
				LinkMessage msg = newMessage((short) 75, 4);
				outLink.ctlRequest(msg, (short) 76);
			} else if (this.connectStamp != null) {
				// With the master connected, activation waits until the inbound link closes, and
				// then processRecv sends triggerOut.
				// The master may close as soon as it reads the forced error, so this is set first.
				triggerOut = 4;	// Sent when the inbound link closes.
				offSent = true;
				forcedShutdown = true;
				forceMessage(23, 7);
				notifyIn(true);
			} else {
			outLink.ctlRequest(	// send trigger now.
				newMessage(
					(short) 75, 4),
					(short) 76);
			}
		}
		return ok;
	}
}
