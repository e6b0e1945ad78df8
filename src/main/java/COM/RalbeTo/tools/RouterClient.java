package COM.RalbeTo.tools;

/**
 * Describes the client side of a router. RouterManager reads only the port, to build the incoming
 * URL.
 */
public class RouterClient {
    private String[] hostNames;
    private int port;

    /**
     * Create a router client
     *
     * @param hostNames the host names that may be tried (or not)
     * @param port the port number to use in communication with the server
     */
    public RouterClient(String[] hostNames, int port) {
	// The array is kept as given, so later changes to it show through getHostNames.
	this.hostNames = hostNames;
	this.port = port;
    } // RouterClient

    /**
     * Get the host names an instance of this
     * class connects to.
     *
     * @return a list of hostnames, possibly <code>null</code>.
     */
    public String[] getHostNames()
    {
	return this.hostNames;
    } // getHostNames

    /**
     * Get the port an instance of this
     * class connects from.
     *
     * @return the port, possibly <code>0</code>.
     */
    public int getPort()
    {
	return this.port;
    } // getPort
} // RouterClient
