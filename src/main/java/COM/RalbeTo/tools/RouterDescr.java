package COM.RalbeTo.tools;

/**
 * <code>RouterDescr</code> objects describe a <code>Router</code> setup.
 *
 * @see         Router
 * @see         RouterLink
 */
public class RouterDescr {
    /**
     * RouterManager accepts exactly one non-null entry in each array and reads these fields
     * directly.
     */
    protected RouterClient[] clients;
    protected RouterServer[] servers;

    /**
     * Create a Router descriptor.
     */
    public RouterDescr(RouterClient[] clients, RouterServer[] servers) {
	// Both arrays are kept as given, not copied.
	this.clients = clients;
	this.servers = servers;
    } // RouterDescr

    /**
     * Get the descriptors for the clients.
     *
     * @return the clients
     */
    public RouterClient[] getClients() {
	return this.clients;
    } // getClients

    /**
     * Get the descriptors for the servers.
     *
     * @return the servers
     */
    public RouterServer[] getServers() {
	return this.servers;
    } // getServers
} // RouterDescr
