package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.Server.LinkDriver;
import COM.RalbeTo.Dbcp.Server.ServerSender;

/**
 *
 * <p>This class extends the ServerSender and provides the interface to the Port.
 * An instance of these is only created when a client application connects to the
 * Router.
 *
 *
 */
class PortSender extends ServerSender {
    protected Port port;

    /**
     * env is kept typed as Port. The getters expose ServerSender fields so PortConnect can copy
     * the link id, driver and process data.
     */
    public PortSender(Port env, LinkDriver driver) {
	super(env, driver);
	port = env;
    }

    public LinkDriver getDriver() {
	return driver;
    }

    public int getLinkId() {
	return linkId;
    }

    public int getProcessId() {
	return processId;
    }

    public String getProcessName() {
	return processName;
    }
}
