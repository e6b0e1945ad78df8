package COM.RalbeTo.tools;

import COM.RalbeTo.Dbcp.Router.Base;

import java.io.PrintWriter;

/**
 * This class is a singleton for creating all known routers. The router
 * implementation class is loaded by name using <code>Class.forName</code>.
 */
public class RouterManager {
    /**
     * The class used for the RouterImplementation.
     */
    protected static final String ROUTER = "COM.RalbeTo.tools.RouterImplementation";
    /**
     * The class used for the RouterAWTImplementation.
     */
    protected static final String ROUTER_AWT = "COM.RalbeTo.tools.RouterAWTImplementation";

    /**
     * Create RuterManager; this constructor is private, to prevent
     * instantiation.
     */
    private RouterManager() {
    }

    /**
     * Create a <code>Router</code> managed by the
     * <code>RouterManager</code>.
     *
     * @param protocol protocol
     */
    public static Router makeRouter(int protocol, RouterDescr descr, PrintWriter log) throws RouterException {
	return makeRouter(ROUTER, protocol, descr, log);
    }

    /**
     * Create a Router.
     *
     * @param protocol protocol
     */
    protected static Router makeRouter(String cls, int protocol, RouterDescr descr, PrintWriter log) throws RouterException {
	RouterImplementation rs;
	// Only the journal protocol is accepted. SQL and ADM requests fail with CREATE.
	if (protocol != Router.PROTOCOL_JOURNAL)
	    throw new RouterException(RouterException.CREATE, "Invalid protocol");
	// A null descr or a null array throws NullPointerException, not RouterException.
	if (descr.clients.length != 1 || descr.clients[0] == null)
	    throw new RouterException(RouterException.CREATE, "Only 1 client is allowed");
	if (descr.servers.length != 1 || descr.servers[0] == null)
	    throw new RouterException(RouterException.CREATE, "Only 1 server is allowed");
	// Nested routers are not built. A server with a child descriptor is rejected.
	if (descr.servers[0].getChild() != null)
	    throw new RouterException(RouterException.CREATE, "Server may not have child");
	int inPort = descr.clients[0].getPort();
	// The incoming URL is the client port in angle brackets, for example 5000 gives "<5000>".
	String inUrl = new StringBuffer("<").append(inPort).append(">").toString();
	String outHost = descr.servers[0].getHostName();
	int outPort = descr.servers[0].getPort();
	try {
	    // Any failure to load, create or cast the class is wrapped as CREATE. The message may be
	    // null.
	    rs = (RouterImplementation)Class.forName(cls).newInstance();
	} catch (Throwable t) {
	    throw new RouterException(RouterException.CREATE, t.getMessage());
	}
	// These fields are set before any link is created, because the link constructor reads
	// rs.router.
	rs.clientEnd = 1;
	rs.protocol = protocol;
	// null is passed as the error writer.
	rs.router = Base.routerFactory(rs, inUrl, inPort,
	    outHost, outPort, log, null);
	// Link numbers 0 and 1 equal the array indexes, so getLink(no) returns the link whose
	// getLinkNo() is no.
	RouterLinkImplementation client = new RouterLinkImplementation(rs, 0, RouterLink.CLIENT, null);
        RouterLinkImplementation server = new RouterLinkImplementation(rs, 1, RouterLink.SERVER, client);
	// The client's slot is filled only now, since the server needed the client at construction.
	client.link[0] = server;
	rs.links = new RouterLink[] { client, server };
	return rs;
    }

    /**
     * Create a <code>RouterAWT</code> managed by the
     * <code>RouterManager</code>.
     *
     * @param protocol protocol
     */
    public static RouterAWT makeRouterAWT(int protocol, RouterDescr descr, PrintWriter log) throws RouterException {
	// The cast holds because RouterAWTImplementation implements RouterAWT.
	return (RouterAWT)makeRouter(ROUTER_AWT, protocol, descr, log);
    }
} // RouterManager
