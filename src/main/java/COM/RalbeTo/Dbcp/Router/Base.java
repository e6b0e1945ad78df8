/*
 * Builds and runs one router, then exposes its state and controls. The constructor uses
 * routerFactory to start a Port that is bound to a local SocketServer port and aimed at a remote
 * host and port, and keeps it in env. Almost every query and control method passes straight
 * through to env. Mode and status codes are mapped from RouterInterface values to the constants
 * visible here unqualified. Status and statistics notifications reach the caller only after
 * setCallback has created a RouterQueue, and remove closes that queue before removing the Port.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.Server.SocketServer;

import java.io.PrintWriter;
import java.util.Date;

public
class Base implements RouterApiControl, RouterApi
{
	protected Port			env;
	protected boolean		inStatus = false;
	protected boolean		outStatus = false;
	protected RouterQueue	queue = null;	

	public
	Base(String id, int port, String hname, int hport)
	{
		// Log output goes to standard output and debug output to standard error, both with
		// automatic flushing.
		this(id, port, hname, hport, new PrintWriter(System.out, true),
			new PrintWriter(System.err, true));
	}

	public
	Base(String id, int port, String hname, int hport,
		 PrintWriter logOut, PrintWriter debugOut)
	{
		// The Port has already been started when this returns, so env is live for every later
		// call.
		env = (Port)routerFactory(this, id, port, hname, hport, logOut, debugOut);
	}



	public
	boolean canActivate(int dir) {
		return env.canActivate(dir);
	}

	public
	boolean canKill(int dir) {
		return env.canKill(dir);
	}

	public
	boolean canShutdown(int dir) {
		return env.canShutdown(dir);
	}

	public
	boolean control(int cmd, int dir)
	{
		// Commands act only on the most recent link that env recorded. With no link, the result is
		// false after tracing.
		JnlConnect	connect = (JnlConnect)env.lastLink;
		boolean		rc = (connect != null);

		env.trace("control(" + cmd + ") " + rc);
		if (rc) {
			switch(cmd) {
			case CTL_SWITCH:		// switch active output
				rc = connect.switchOutActive();
				break;
			case CTL_SHUTDOWN_MASTER:		// shutdown input
				rc = connect.shutdownIn();
				break;
			case CTL_SHUTDOWN_SLAVE:		// shutdown output
				rc = connect.shutdownOut();
				break;
			case CTL_KILL_MASTER:		// kill input
				rc = connect.killIn();
				break;
			case CTL_KILL_SLAVE:		// kill output
				rc = connect.killOut();
				break;
			// An unknown command also returns false, so callers cannot tell it apart from a failed
			// action.
			default:
				env.trace("*****unrecognized control()");
				rc = false;
				break;
			}
		}
		return(rc);
	}



	public
	int getCurrentSessions() {
		return(env.getCurrentSessions());
	}

	public
	int getCurrentTransactions() {
		return(env.getCurrentTransactions());
	}

	public
	int getInMode() {
		return(getMode(env.getInMode()));
	}

	public
	Date getInStamp() {
		return(env.getInStamp());
	}

	public
	int getInStatus() {
		return(getStatus(env.getInStatus()));
	}

	public
	String getInUrl() {
		return(env.getInUrl());
	}

	/**
	 * Maps RouterInterface mode codes one for one. For example, RouterInterface.MODE_STANDBY
	 * becomes MODE_STANDBY, and any other value becomes MODE_UNKNOWN.
	 */
	protected
	int getMode(int mode)
	{
		int rc;

		switch (mode)
		{
		case RouterInterface.MODE_MASTER:
			rc = MODE_MASTER;
			break;
		case RouterInterface.MODE_STANDBY:
			rc = MODE_STANDBY;
			break;
		case RouterInterface.MODE_REPLICA:
			rc = MODE_REPLICA;
			break;
		default:
			rc = MODE_UNKNOWN;
			break;
		}
		return(rc);
	}

	public
	int getOutMode() {
		return(getMode(env.getOutMode()));
	}

	public
	Date getOutStamp() {
		return(env.getOutStamp());
	}

	public
	int getOutStatus() {
		return(getStatus(env.getOutStatus()));
	}

	public
	String getOutUrl() {
		return(env.getOutUrl());
	}

	/**
	 * Same mapping idea for status: the five known RouterInterface states map to their
	 * counterparts, and anything else becomes STATUS_UNKNOWN.
	 */
	protected
	int getStatus(int status)
	{
		int rc;

		switch(status)
		{
		case RouterInterface.STATUS_ACTIVE:
			rc = STATUS_ACTIVE;
			break;
		case RouterInterface.STATUS_STANDBY:
			rc = STATUS_STANDBY;
			break;
		case RouterInterface.STATUS_REPLICA:
			rc = STATUS_REPLICA;
			break;
		case RouterInterface.STATUS_SHUTDOWN:
			rc = STATUS_SHUTDOWN;
			break;
		case RouterInterface.STATUS_ABORTED:
			rc = STATUS_ABORTED;
			break;
		default:
			rc = STATUS_UNKNOWN;
		}
		return(rc);
	}

	public
	int getTotalSessions() {
		return(env.getTotalSessions());
	}

	public
	int getTotalTransactions() {
		return(env.getTotalTransactions());
	}

	public
	boolean hasMasterControl() {
		return(env.hasMasterControl());
	}

	public
	boolean isReadonly(int dir) {
		return(env.isReadonly(dir));
	}


/*-----------------------------------------------------------------------------
	TESTING 
-----------------------------------------------------------------------------*/
	public
	static
	void main(String[] args)
	{
		Base		router;
		long		sleepTime = 15000;

		// The optional argument is in seconds, so "30" gives 30000 ms. A non-numeric argument
		// keeps the 15000 ms default.
		if (args.length > 0) try {
			sleepTime = Long.parseLong(args[0]) * 1000;
		}
		catch (NumberFormatException e) {
		}

		try
		{
			// The test router takes local port 8000 and targets localhost:8001.
			router = new Base("test", 8000, "localhost", 8001);
			System.out.println("starting(" + (sleepTime / 1000) + ")...");
			Thread.sleep(sleepTime);
			router.trace("ending...");
			System.out.println("ending...");
			router.remove();
		}
		catch (Throwable t)
		{
			System.err.println("fail");
			t.printStackTrace(System.err);
		}
	}

	public
	void notifyStatistics(String id, int linkNo)
	{
		// With no callback registered, the notification is dropped.
		if (queue != null) {
			// The id argument is not used. Only the link number and the kind are queued.
			queue.send(this, linkNo, RouterQueue.STATISTICS);		// statistics notification
		}
	}

	public
	void notifyStatus(String id, int linkNo)
	{
		if (queue != null) {
			queue.send(this, linkNo, RouterQueue.STATUS);	// status notification
		}
	}

	public
	void remove()
	{
		// The queue closes before the Port is removed, so no further notifications are queued
		// during teardown.
		if (queue != null) {
			queue.close();
		}
		env.remove();
	}

	public static
	RouterInterface routerFactory(RouterApiControl env, String id, int port,
		String server, int sport, PrintWriter logout, PrintWriter errout)
	{
		// PortControl wraps the caller, so Port events can reach it. The log writers are stored on
		// the control object, not on the Port.
		PortControl		ctl = new PortControl(env);
		JnlMeta			meta;
		Port			router;
		SocketServer	servSocket;

		ctl.logOut = logout;
		ctl.debugOut = errout;
		// A null debug writer skips echoing the connection parameters.
		if (errout != null)
		{
			errout.println(port + " " + server + " " + sport);
		}

		meta = new JnlMeta(port, server, sport);
		servSocket = new SocketServer(port);
		router = new Port(ctl, id, servSocket, meta);
		router.start();
		return(router);
	}

	public
	void setCallback(RouterCallback cb) {
		// Replacing the callback closes the old queue first, so only one queue delivers
		// notifications at a time.
		if (queue != null) {
			queue.close();
		}
		queue = new RouterQueue(cb);
	}

	public
	void trace(String text) {
		env.trace(text);
	}
}
