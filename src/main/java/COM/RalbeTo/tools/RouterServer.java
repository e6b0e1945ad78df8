package COM.RalbeTo.tools;

/**
 * Describes the server side of a router. A non-null descr names a child router, which
 * RouterManager rejects.
 */
public class RouterServer {
    private String hostName;
    private RouterDescr descr;
    private int port;

    /**
     * Create a router server
     *
     * @param hostName the host name that may be tried (or not)
     * @param port the port number to use in communication with the server
     */
    public RouterServer(String hostName, int port) {
	// Same as the full constructor with no child descriptor.
	this(hostName, port, null);
    } // RouterServer

    /**
     * Create a router server
     *
     * @param hostName the host name that may be tried (or not)
     * @param port the port number to use in communication with the server
     * @param descr the created descriptor of a router
     */
    public RouterServer(String hostName, int port, RouterDescr descr) {
	this.hostName = hostName;
	this.port = port;
	// The descriptor is kept as given and returned by getChild.
	this.descr = descr;
    } // RouterServer

    /**
     * Get the child router.
     *
     * @return the child router descriptor, possibly <code>null</code>
     */
    public RouterDescr getChild() {
	return this.descr;
    } // getChild

    /**
     * Get the host name an instance of this
     * class connects to.
     *
     * @return the hostName, possibly <code>null</code>.
     */
    public String getHostName() {
	return this.hostName;
    } // getHostName

    /**
     * Get the port an instance of this
     * class connects to.
     *
     * @return the port, possibly <code>0</code>.
     */
    public int getPort() {
	return this.port;
    } // getPort
} // RouterServer
