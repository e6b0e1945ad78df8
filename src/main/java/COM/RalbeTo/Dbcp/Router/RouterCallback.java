package COM.RalbeTo.Dbcp.Router;

/**
* RouterCallback -- receives Router status and statistics notifications.<br>
*
*/
public interface RouterCallback {

    /**
    * process RouterEvent to update statistics
    */
    public void statisticsUpdate(
        RouterApi router,
        int linkNo
    );

    /**
    * process RouterEvent to update status
    */
    public void statusChanged(
        RouterApi router,
        int linkNo
    );
}
