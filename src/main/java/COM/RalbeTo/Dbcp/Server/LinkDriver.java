package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
* LinkDriver -- one connection carrying LinkMessages.<br>
*/
public interface LinkDriver {

    /**
     * @return false when the message cannot be sent
     */
    public boolean put( LinkMessage msg );

    /**
     * Read the next message.
     * @param deadline 0 waits as long as it takes, else the absolute time in ms
     *        past which LinkException(1) is thrown
     * @return the message, or null when the connection was closed
     */
    public LinkMessage get( long deadline ) throws LinkException;

    /**
     * @return true once the connection was closed or reached its end
     */
    public boolean isClosed();

    /**
     * @return the peer's host name
     */
    public String getLogicalAddress();

    /**
     * @return the peer's address and port
     */
    public String getPhysicalAddress();

    public void close();
}
