/*
 * Carries control traffic from a JnlConnect to its standby or replica server and turns the
 * secondary's replies into state the connect reads. connect negotiates at version 301 or higher
 * and records the downstream flags. ctlRequest records one pending op and request id, and
 * processRecv matches the next reply against them to set setActive, forcedShutdown or
 * controlledShutdown before calling journal.notifyOut. JnlConnect also sets the public shutdown
 * flags directly, and getOutStatus derives the secondary's status from them.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.DbcSession;
import COM.RalbeTo.Dbcp.Server.LinkDriver;
import COM.RalbeTo.Dbcp.Server.Options;

/**
 *  Outbound link from a JnlConnect to its standby or replica server.
 */

class JnlOutLink extends BaseOutLink {
    /**
     * Orderly stop of the secondary; getOutStatus reports STATUS_SHUTDOWN unless forcedShutdown is
     * also set, which takes precedence as STATUS_ABORTED.
     */
    public boolean controlledShutdown = false;
    public boolean forcedShutdown = false;
    //  Downstream server flags reported on connect.
    public boolean downstreamMirror = false;
    public boolean downstreamStandby = false;
    public boolean downstreamArbiter = false;
    //  Pending local control request and its id.
    protected int localId;
    protected short localOp = 0;
    /**
     * Once true, a matched op 74 reply no longer triggers the op 75 id 3 request; connect sets it
     * for servers at 301 or above, so only older servers get that request, and only once.
     */
    protected boolean setNoActive;
    /**
     * Set when the secondary acknowledges an op 75 id 4 request; getOutStatus then reports
     * STATUS_ACTIVE.
     */
    protected boolean setActive;
    protected JnlConnect journal;
    /**
     * Set when an off request is forwarded, so a later loss of this link is not counted as forced.
     */
    protected boolean masterShutdown;
    //  Ping interval from the "hb" option; 0 when unset.
    protected int heartbeat;
    /**
     * JnlConnect.canKill allows killing an active secondary only when this is true.
     */
    protected boolean daisyChained;

    /**
     * Construct a link to a secondary server for the given journal connect.
     */
    public JnlOutLink(JnlConnect connect, LinkDriver driver, int port) {
        super(connect, driver, port);
        setNoActive = false;
        setActive = false;
        masterShutdown = false;
        daisyChained = false;
        heartbeat = 0;
        this.journal = connect;
    }

    public LinkMessage connect(
            String processName,
            int processId,
            int protocolId,
            String protocolType,
            String clientKey,
            String clientId,
            Options options,
            int clientVersion) {
        // Read from the caller's options before they are altered; a positive value makes
        // initSender start pings and makes ctlRequest answer op 73 locally.
        heartbeat = options.getOption("hb", 0);
        this.connect.port.trace("JnlOutLink.connect() heartbeat=" + heartbeat);
        // Any flags option supplied by the caller is overwritten with this fixed value before
        // connecting.
        options.setOption(
                "flags", String.valueOf(16386)
        );
        LinkMessage response =
                super.connect(
                        processName, processId, protocolId, protocolType, clientKey, clientId, options,
                        (clientVersion < 301) ? 301 : clientVersion);
        if (this.serverVersion >= 301) {
            setNoActive = true;
            if (this.serverOptions != null) {
                int flag = this.serverOptions.getOption("flags", 0);
                // Bit tests on the secondary's flags: 0x200C sets all three fields, 0x0004 only
                // downstreamStandby.
                downstreamMirror = (flag & 8) != 0;
                downstreamStandby = (flag & 4) != 0;
                downstreamArbiter = (flag & 0x2000) != 0;
            }
        }
        return response;
    }

    /**
     * Send a journal link control request, registering a nonzero op as the pending reply.
     */
    public synchronized void ctlRequest(LinkMessage request, short op) {
        this.connect.port.dump("ctlRequest(" + op + ")", request);
        // A nonzero op overwrites any earlier pending op, so only the latest request can be
        // matched in processRecv.
        if (op != 0) {
            // Remember the request awaiting a reply.
            localOp = op;
            localId = request.id;
        } else {
            // Answer op 73 locally when this link sends its own pings.
            switch (request.op) {
                case 73:
                    // With a heartbeat, the ping never reaches the secondary; it becomes op 74 and
                    // goes back through connect.ctlResponse. With no heartbeat it leaves the
                    // switch and is sent.
                    if (heartbeat > 0) {
                        request.op = 74;
                        connect.ctlResponse(request);
                        return;
                    }
            }
        }
        connect.port.trace("ctlRequest(" + request + ") sent");
        putSend(request);
    }

    public boolean getActive() {
        return false;
    }

    protected void initSender() {
        super.initSender();
        if (heartbeat > 0) {
            // With heartbeat 0 the sender keeps the base-class setup.
            sender.setPing(heartbeat, heartbeat);
        }
    }

    public DbcSession newSession(String taskName, int taskId) {
        return new JnlOutSession(this);
    }

    /**
     * Forward an off request to the secondary server.
     */
    public void offRequest(LinkMessage request) {
        this.connect.port.dump("offRequest()", request);
        // Keeps a later loss of this link from being counted as forced; see processRecv.
        masterShutdown = true;
        journal.setControlledShutdown(false);
        if (connectStamp != null) {
            putSend(request);
        } else {
            // If nothing is connected, log off immediately.
            request.op = 118;
            request.id = 0;
            journal.offResponse(request);
        }
    }

    public DbcSession processRecv(LinkMessage msg) {
/**
 * A null message means the secondary server was lost.
 */
        if (msg == null) {
            connect.port.trace(
                    "lost secondary " + "lostMaster=" + journal.lostMaster + " ctlShut=" + controlledShutdown + " masShut=" + masterShutdown + " setActive=" + setActive + " forcedShutdown=" + forcedShutdown);
            // An older-version master that is already lost makes the secondary's loss count as
            // orderly.
            if (journal.lostMaster && !journal.hasMasterControl()) {
                controlledShutdown = true;
            }
            // setForceResponse ignores this if a forced response is already pending.
            journal.setForceResponse(
                    23,
                    controlledShutdown ? 9 : 8);
            // Forced only when neither an orderly shutdown nor a forwarded off request came first.
            forcedShutdown = !(controlledShutdown || masterShutdown);
            journal.notifyOut(false);
        } else {
            sender.processReply(msg);
            boolean match = msg.op == localOp;
            // The pending op is cleared on every reply, so a second reply with the same op no
            // longer matches.
            localOp = 0;
            switch (msg.op) {
                case 1:
                    connect.port.trace("OutLink ERROR_RESP " + msg);
                    switch (msg.id) {
                        case 23:
                            // Error 23 is an orderly stop: the master is sent code 23 with mode 9
                            // and this link is removed.
                            controlledShutdown = true;
                            journal.notifyOut(false);
                            journal.forceMessage(23, 9);
                            remove();
                            return null;
                        case 24: {
                            Object o = msg.getData();
                            // A non-numeric payload is dropped without any state change.
                            if (o instanceof Number) {
                                int code = ((Number) o).intValue();
                                connect.port.trace("OutLink ERROR_RESP code=" + code);
                                switch (code) {
                                    case 7:
                                        connect.ctlResponse(msg);
                                        break;
                                    case 9:
                                        // Counts as forced unless the secondary was activated, the
                                        // journal is readonly or the master is shut down; with
                                        // setActive true it becomes controlledShutdown.
                                        if (!setActive && !journal.readonly
                                                && journal.getInStatus() != JnlConnect.STATUS_SHUTDOWN) {
                                            forcedShutdown = true;
                                        } else {
                                            controlledShutdown = true;
                                        }
                                        journal.notifyOut(false);
                                        journal.forceMessage(23, 9);
                                        remove();
                                        break;
                                    default:
                                        connect.port.fail(linkId, 4, "Unrecognized Message from Secondary Server");
                                        connect.ctlResponse(msg);
                                        break;
                                }
                            }
                            return null;
                        }
                        default:
                            connect.port.fail(linkId, 4, "Unrecognized Message from Secondary Server");
                            connect.ctlResponse(msg);
                            return null;
                    }

                case 76:
                    if (match) {
                        connect.port.trace("OutLink CTL_RESP(" + localId + ") " + msg);
                        // Maps the acknowledged request id to state: 4 activates, 10 or 25 aborts,
                        // 23 shuts down, and any other id changes nothing.
                        switch (localId) {
                            case 4:
                                setActive = true;
                                journal.notifyOut(true);
                                break;
                            case 10:
                            case 25:
                                forcedShutdown = true;
                                journal.notifyOut(true);
                                break;
                            case 23:
                                controlledShutdown = true;
                                journal.notifyOut(true);
                                break;
                        }
                    } else {
                        connect.ctlResponse(msg);
                    }
                    return null;

                case 74:
                    // Unmatched replies reach the connect only when no heartbeat is set.
                    if (!match) {
                        if (heartbeat == 0) {
                            connect.ctlResponse(msg);
                        }
                    } else if (!setNoActive) {
                        setNoActive = true;
                        ctlRequest(
                                newMessage((short) 75, 3),
                                (short) 76);
                    }
                    return null;

                case 118:
                    // A matched op 118 stops here; an unmatched one goes on to the base class.
                    if (match) {
                        return null;
                    }
                    break;
            }
        }
        return super.processRecv(msg);
    }

    public void processSend(LinkMessage msg) {
    }
}
