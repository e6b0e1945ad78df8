/*
 * Relays status and statistics changes from a Port to a RouterApiControl by port name and
 * direction, and first echoes the current values to debugOut when that is set.
 */
package COM.RalbeTo.Dbcp.Router;

import java.io.PrintWriter;

/**
 *
 * <p>The PortControl is used by Port to provide status and statistics information back to the 
 * Admin Module (RouterApiControl).
 *
 *
 */
class PortControl {
    protected RouterApiControl apiControl;
    public PrintWriter debugOut;
    public PrintWriter logOut;
    
    public PortControl(RouterApiControl apiControl) {
	this.apiControl = apiControl;
    }

    /**
     * The debug line shows the current session and transaction counts; the API is told only the
     * port name and direction.
     */
    public void notifyStatistics(Port port, int direction) {
        if (debugOut != null) {
	    debugOut.
		println("PortControl: notifyStatistics(" +
			port.name + "," +
			direction + ") " +
			port.getCurrentSessions() + " " +
			port.getCurrentTransactions());
	}
	apiControl.notifyStatistics(port.name, direction);
    }

    /**
     * Direction 0 prints the in-side status and stamp, and any other value prints the out side.
     */
    public void notifyStatus(Port port, int direction) {
        if (debugOut != null) {
	    debugOut.
		println("PortControl: notifyStatus(" +
			port.name + "," +
			direction + ") " +
			(direction == 0 ?
			 port.getInStatus() :
			 port.getOutStatus()) +
			"  " +
			port.isReadonly(direction) +
			"  " +
			(direction == 0 ?
			 port.getInStamp() :
			 port.getOutStamp()));
	}
	apiControl.notifyStatus(port.name, direction);
    }
}
