package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
 *
 * <p>The PortMeta interface supplies the links used by a Port: the InLink that
 * handles a connect request from a client application, and the OutLink that
 * the InLink routes its requests to.
 *
 * 
 */
interface PortMeta {

    /**
     *
     * Returns the InLink for the connect request received by the Port, or null
     * if the request is not accepted.
     *
     */
    InLink getInLink(Port port, PortSender sender, LinkMessage inMsg);

    /**
     *
     * Returns the OutLink that the given InLink will route to, or null if none
     * is available.
     * 
     */
    OutLink getOutLink(Port port, InLink inLink);
}
