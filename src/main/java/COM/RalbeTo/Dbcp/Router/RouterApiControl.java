package COM.RalbeTo.Dbcp.Router;

/**
* RouterApiControl -- notification of link status and statistics changes.
*
*/
public interface RouterApiControl {

    /**
    * statistics updates
    */
    public void notifyStatistics( String id, int linkNo );

    /**
    * status updates
    */
    public void notifyStatus( String id, int linkNo );
}
