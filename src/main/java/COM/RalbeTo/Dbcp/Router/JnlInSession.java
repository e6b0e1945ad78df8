/*
 * Marks the session as in a transaction when an op 70 or 71 message passes outward through put,
 * and clears the mark when an op 72 response comes back; in both methods the base session then
 * handles the message as usual.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;

class JnlInSession extends BaseInSession {
    public JnlInSession(PortConnect link) {
        super(link);
    }

    public void put(LinkMessage msg) {
        switch (msg.op) {
            case 70:
            case 71:
                link.port.trace("setTransaction(true)");
                setTransaction(true);
                break;
        }
        super.put(msg);
    }

    /**
     * Clear the transaction flag when an op 72 response passes.
     */
    public void response(LinkMessage msg) {
        switch (msg.op) {
            case 72:
                link.port.trace("setTransaction(false)");
                setTransaction(false);
                break;
        }
        super.response(msg);
    }
}
