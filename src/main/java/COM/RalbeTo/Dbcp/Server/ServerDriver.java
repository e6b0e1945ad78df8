package COM.RalbeTo.Dbcp.Server;

/**
* ServerDriver -- accepts connections for a server environment.<br>
*/
public interface ServerDriver {

    public void setEnv( ServerEnvironment env );

    /**
     * Wait for the next connection.
     * @return its driver, or null once closed
     */
    public LinkDriver accept();

    public int getPort();

    public void close();

    public String getPhysicalAddress();
}
