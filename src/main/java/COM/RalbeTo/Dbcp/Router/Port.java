/*
 * Listens on one port in a daemon thread, wraps each accepted client connection in a PortSender,
 * and turns connect control messages into InLinks supplied by PortMeta. The most recent link that
 * did not fail becomes lastLink, and the status, statistics and control methods delegate to it.
 * With no lastLink, they return the status fields that PortConnect.remove copied in before
 * clearing it. Shutdown runs in order: stop calls remove, which clears the driver, wakes the
 * blocked accept and closes the driver, and then stop joins the listener thread.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.LinkDriver;
import COM.RalbeTo.Dbcp.Server.ServerDriver;
import COM.RalbeTo.Dbcp.Server.ServerEnvironment;
import COM.RalbeTo.Dbcp.Server.ServerLink;
import COM.RalbeTo.Dbcp.Server.ServerSender;
import COM.RalbeTo.Dbcp.ServerLog;

import java.util.Date;

/**
 *
 * <p>The Port class extends the ServerEnvironment and implements Runnable and RouterInterface
 * to listen for requests from client applications on a single port and protocol.
 *
 * The Port creates a PortSender for each connection accepted from a client
 * application.
 *
 *
 */
class Port extends ServerEnvironment implements Runnable, RouterInterface {
    /**
     * Null tells the accept loop in run to stop; remove clears it before waking accept.
     */
    volatile ServerDriver driver;
    protected Thread thread = null;
    protected String name;
    protected PortControl ctl;
    protected PortMeta meta;
    protected ServerLog log;
    /**
     * Cleared by PortConnect.remove after it copies its final status into the public fields below.
     */
    protected PortConnect lastLink = null;
    protected String defaultCatalog = null;
    /**
     * Counter for nextLinkId; the pre-increment makes the first id 1.
     */
    protected int linkId = 0;
    /**
     * These hold the last values saved from a removed lastLink and are returned by the getters
     * while no link is current.
     */
    public int inStatus = STATUS_UNKNOWN;
    public int outStatus = STATUS_UNKNOWN;
    public int inMode = MODE_UNKNOWN;
    public int outMode = MODE_UNKNOWN;
    public String inUrl = null;
    public String outUrl = null;

    /**
     * The log wraps ctl.logOut, so the PortControl's logOut must be set before the Port is built.
     */
    public Port(PortControl ctl, String name, ServerDriver driver, PortMeta meta) {
	this.ctl = ctl;
	this.name = name;
	this.driver = driver;
	driver.setEnv(this);
	this.meta = meta;
	log = new ServerLog(this.ctl.logOut);
    }

    public boolean activate(int direction) {
	// Only the out side can be activated, so a direction of 0 or less returns false without
	// touching the link.
	JnlConnect link = (JnlConnect) lastLink;
	return (link != null && direction > 0 && link.switchOutActive());
    }

    public boolean canActivate(int direction) {
	return (lastLink != null && lastLink.canActivate(direction));
    }

    public boolean canKill(int direction) {
	return (lastLink != null && lastLink.canKill(direction));
    }

    public boolean canShutdown(int direction) {
	return (lastLink != null && lastLink.canShutdown(direction));
    }

    public void dm(byte[] data, int offset, int length) {
    }

    public void dump(String where, LinkMessage mc) {
	// A null debugOut turns off dumps, traces and stack output alike.
	if (ctl.debugOut != null) {
	    ctl.debugOut.println(where + ": " + mc);
	    if (mc != null)
		mc.dm(ctl.debugOut);
	}
    }

    public boolean equals(Object object) {
	return name.equals((object instanceof Port) ?
			   ((Port) object).name : object);
    }

    /**
     * Besides logging, this prints a stack trace of a marker exception named "fail" when debugging
     * is on, which shows who reported the failure.
     */
    public void fail(int severity, int error, String comment) {
	trace("fail(" + severity + "," + error + ") " + comment);
	log.log(name, severity, 0L, 0L, 8, 0, error, comment);
	stack("fail");
    }

    public void fail(int severity, int error, Throwable throwable) {
	fail(severity, error, String.valueOf(throwable));
	if (throwable != null)
	    stack(throwable);
    }

    public void fail(Throwable throwable) {
	fail(0, 4, throwable);
    }

    public Object getCatalog(String name) {
	return null;
    }

    /**
     * Like the other statistic getters, this reports 0 when no link is current instead of keeping
     * the last count.
     */
    public int getCurrentSessions() {
	return (lastLink != null) ?
	    lastLink.getCurrentSessions() : 0;
    }

    public int getCurrentTransactions() {
	return (lastLink != null) ?
	    lastLink.getCurrentTransactions() : 0;
    }

    public String getDefaultCatalog() {
	return defaultCatalog;
    }

    public int getInMode() {
	return (lastLink != null) ?
	    lastLink.getInMode() : inMode;
    }

    public Date getInStamp() {
	return (lastLink != null) ?
	    lastLink.getInStamp() : null;
    }

    public int getInStatus() {
	return (lastLink != null) ?
	    lastLink.getInStatus() : inStatus;
    }

    public String getInUrl() {
	return (lastLink != null) ?
	    lastLink.getInUrl() : inUrl;
    }

    /**
     * Only op 6 is handled, so any other op returns null. For op 6, a refused request is turned in
     * place into an op 7 reply with id 3, logged, and reported as an in-side status change. An
     * accepted link that has not failed becomes lastLink.
     */
    public ServerLink getLink(int protocol,
			      ServerSender sender,
			      LinkDriver driver,
			      LinkMessage ctlMsg) {
	ServerLink link = null;
	trace("getLink " + ctlMsg);
	switch (ctlMsg.op) {
	case 6:
	    link = (ServerLink) meta.getInLink(this, (PortSender) sender, ctlMsg);
	    if (link == null) {
		ctlMsg.clear();
		ctlMsg.op = 7;
		ctlMsg.id = 3;
		log(0,
		    0,
		    2,
		    ctlMsg.id,
		    0L,
		    ctlMsg);
		ctl.notifyStatus(this, 0);
	    } else if (!link.getFail()) {
		lastLink = (PortConnect) link;
		trace("setting lastLink=" + link);
		// Both directions are notified so the admin side sees the new link's status at once.
		lastLink.notifyIn(false);
		lastLink.notifyOut(false);
	    }
	    break;
	}
	// Each surviving link is registered under its linkId; a failed link is dropped and reported to
	// the caller as null.
	if (link != null) {
	    if (link.getFail()) {
		trace("link getFail() " + link);
		link = null;
	    } else
		put(link.linkId, link);
	}
	return link;
    }

    public PortMeta getMeta() {
	return meta;
    }

    public String getName() {
	return name;
    }

    public int getOutMode() {
	return (lastLink != null) ?
	    lastLink.getOutMode() : outMode;
    }

    public Date getOutStamp() {
	return (lastLink != null) ?
	    lastLink.getOutStamp() : null;
    }

    public int getOutStatus() {
	return (lastLink != null) ?
	    lastLink.getOutStatus() : outStatus;
    }

    public String getOutUrl() {
	return (lastLink != null) ?
	    lastLink.getOutUrl() : outUrl;
    }

    public int getTotalSessions() {
	return (lastLink != null) ?
	    lastLink.getTotalSessions() : 0;
    }

    public int getTotalTransactions() {
	return (lastLink != null) ?
	    lastLink.getTotalTransactions() : 0;
    }

    public boolean hasMasterControl() {
	return (lastLink != null && lastLink.hasMasterControl());
    }

    public int hashCode() {
	return name.hashCode();
    }

    public boolean isReadonly(int direction) {
	return (lastLink != null && lastLink.isReadonly(direction));
    }

    /**
     * Direction 0 kills the in side, and any other value kills the out side.
     */
    public boolean kill(int direction) {
	JnlConnect link = (JnlConnect) lastLink;
	return (link != null &&
		((direction == 0) ?
		 link.killIn() : link.killOut()));
    }

    public void log(long session,
		    long transaction,
		    long statement,
		    int severity,
		    int error,
		    long rowcount,
		    Object info) {
	log.log(name, session, transaction, statement, severity, error, rowcount, info);
    }

    public LinkMessage newMessage(short op, int flag) {
	return new LinkMessage(op, flag);
    }

    /**
     * nextLinkId
     *
     * <p>This method returns the next available LinkId to be used for the 
     * next connection received by the Port.
     */
    public int nextLinkId() {
	return ++linkId;
    }

    /**
     * Statistics from links other than the current one are ignored.
     */
    public void notifyStatistics(PortConnect portConnect) {
	if (portConnect == lastLink)
	    ctl.notifyStatistics(this, 0);
    }

    /**
     * The name parameter shadows the field and labels the log text. For example, STATUS_SHUTDOWN
     * with reset true and name "X" logs "X Shutdown by Arbiter" under the link's id. With force
     * false, nothing is logged.
     */
    public void notifyStatus(PortConnect portConnect,
			     int direction,
			     String name,
			     int status,
			     boolean reset,
			     boolean force) {
	// Only active (out direction), shutdown and aborted are logged. The reset flag adds
	// "by Arbiter" to the log text.
	if (force) {
	    String event = null;
	    switch (status) {
	    case STATUS_ACTIVE:
		event = (direction > 0) ? "Set Active" : null;
		break;
	    case STATUS_SHUTDOWN:
		event = "Shutdown";
		break;
	    case STATUS_ABORTED:
		event = "Aborted";
		break;
	    }
	    if (event != null)
		log(portConnect.linkId.longValue(),
		    0L,
		    0L,
		    5,
		    528,
		    0L,
		    name + " " + event +
		    ((reset) ? " by Arbiter" : ""));
	}
	// Status changes are forwarded only for the current link, whether or not they were logged.
	if (portConnect == lastLink)
	    ctl.notifyStatus(this, direction);
    }

    /**
     * Synchronized, so concurrent callers run one at a time. Because driver is cleared first, a
     * second call skips the close, and the accept loop fails its while test once it wakes.
     */
    public synchronized void remove() {
	super.remove();
	if (driver != null) {
	    ServerDriver dead = driver;
	    driver = null;
	    // Connect to our own port so the blocked accept() returns
	    Thread close = new PortClose(this, dead.getPort());
	    close.start();
	    try {
		// The PortClose thread is joined before dead.close(), so its connection attempt reaches a
		// listener that is still open. An interrupt only cuts the wait short.
		close.join();
	    } catch (InterruptedException exception) {
	    }
	    dead.close();
	}
	trace("Port remove()");
    }

    public int response(long session,
			long transaction,
			long statement,
			int severity,
			int error,
			long rowcount,
			Object info) {
	return log.response(name,
			   session,
			   transaction,
			   statement,
			   severity,
			   error,
			   rowcount,
			   info);
    }

    /**
     * The loop ends when the driver is cleared or accept returns null. A failure with one
     * connection is logged as error 1 and the loop goes on, and remove always runs on exit.
     */
    public void run() {
	trace("Port run()");
	try {
	    while (driver != null) {
		LinkDriver linkDriver = driver.accept();
		if (linkDriver == null)
		    break;
		try {
		    trace("Port accept(" + linkDriver + ")");
		    ServerSender sender = new PortSender(this, linkDriver);
		    trace("Port sender=" + sender);
		    // Each connection gets its own PortSender, which is started here and left to run on
		    // its own.
		    sender.start(0L);
		} catch (Throwable throwable) {
		    fail(0, 1, throwable);
		}
	    }
	} catch (Throwable throwable) {
	    fail(0, 1, throwable);
	} finally {
	    try {
		remove();
	    } catch (Throwable throwable) {
		fail(0, 4, throwable);
	    }
	}
    }

    public boolean shutdown(int direction) {
	JnlConnect link = (JnlConnect) lastLink;
	return (link != null &&
		((direction == 0) ?
		 link.shutdownIn() : link.shutdownOut()));
    }

    /**
     * A non-Throwable is wrapped in a new Exception, so the printed trace shows the current call
     * stack.
     */
    public void stack(Object object) {
	if (ctl.debugOut != null) {
	    Throwable throwable = (object instanceof Throwable) ? 
		(Throwable) object : new Exception(String.valueOf(object));
	    throwable.printStackTrace(ctl.debugOut);
	}
    }

    /**
     * A second start does nothing while a thread exists; the thread is a daemon, so it does not
     * keep the JVM alive.
     */
    public synchronized void start() {
	trace("Port start(" + thread + ")");
	if (thread == null) {
	    thread = new Thread(this);
	    thread.setDaemon(true);
	    thread.start();
	}
    }

    public void startThread(String name) {
	trace("start:" + name);
    }

    /**
     * remove must come first to unblock accept, or the join below could wait forever. The thread
     * field is taken and cleared under the lock, so only one caller joins it.
     */
    public void stop() {
	remove();
	Thread target;
	synchronized (this) {
	    target = thread;
	    thread = null;
	}
	if (target != null && target.isAlive())
	    try {
		target.join();
	    } catch (InterruptedException exception) {
	    }
    }

    public void stopThread(String name) {
	trace("stop:" + name);
    }

    /**
     * Shows "*" in place of the address once the driver is removed.
     */
    public String toString() {
	return name + ':' +
	    ((driver != null) ?
	     driver.getPhysicalAddress() : "*");
    }

    public void trace(String message) {
	if (ctl.debugOut != null)
	    ctl.debugOut.println(message);
    }
}
