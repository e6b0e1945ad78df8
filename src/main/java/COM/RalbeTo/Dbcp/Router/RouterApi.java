package COM.RalbeTo.Dbcp.Router;

import java.util.Date;

/**
* RouterApi -- API to a Router.<br>
*
* Provides link status, session/transaction statistics and control
* (activate standby, shutdown, kill) of the DB Servers behind the Router.
* Commands number the link in position order.<br>
*
*/
public interface RouterApi {

    /**
    * Unknown DB status
    */
    public static final int STATUS_UNKNOWN = 0;

    /**
    * DB Status reported Active
    */
    public static final int STATUS_ACTIVE = 1;

    /**
    * DB status reported Standby
    */
    public static final int STATUS_STANDBY = 2;

    /**
    * DB status reported Replica
    */
    public static final int STATUS_REPLICA = 3;

    /**
    * DB status reported shutdown
    */
    public static final int STATUS_SHUTDOWN = 5;

    /**
    * DB status reported aborted
    */
    public static final int STATUS_ABORTED = 6;

    /**
    * Unknown replication mode
    */
    public static final int MODE_UNKNOWN = 0;

    /**
    * Server has Primary role in Replication scenario
    */
    public static final int MODE_MASTER = 1;

    /**
    * Standby has Secondary role in Replication scenario
    */
    public static final int MODE_STANDBY = 2;

    /**
    * DB Server is Replica node in Replication scenario
    */
    public static final int MODE_REPLICA = 3;

    /**
    * Control action -- activate standby DB Server
    */
    public static final int CTL_SWITCH = 1;

    /**
    * Control action -- shutdown primary DB Server
    */
    public static final int CTL_SHUTDOWN_MASTER = 2;

    /**
    * Control action -- shutdown standby (secondary) DB Server
    */
    public static final int CTL_SHUTDOWN_SLAVE = 3;

    /**
    * Control action -- kill primary DB Server
    */
    public static final int CTL_KILL_MASTER = 4;

    /**
    * Control action -- kill standby (secondary) DB Server
    */
    public static final int CTL_KILL_SLAVE = 5;



    /**
    * Determine whether the Standby may be activated.
    *
    * @return true indicates activation is allowed, and false otherwise.
    */
    public boolean canActivate(
        int linkNo
    );

    /**
    * Determine whether the link qualifies for CTL_KILL.
    *
    * @see #control( int, int ) where action CTL_KILLxxxx.
    * @return true indicates kill is allowed, and false otherwise.
    */
    public boolean canKill(
        int linkNo
    );

    /**
    * Determine whether the link qualifies for CTL_SHUTDOWN.
    *
    * @see #control( int, int ) where action CTL_SHUTDOWNxxxx.
    * @return true indicates shutdown is allowed, and false otherwise.
    */
    public boolean canShutdown(
        int linkNo
    );

    /**
    * Control server state
    *
    * @param action is the integer constant designating the operation to be
    *        performed: CTL_SWITCH, CTL_SHUTDOWNxxxx or CTL_KILLxxxx.
    * @param linkNo is an integer designating the link in position order.
    * @return true indicates the operation was invoked, and false otherwise.
    */
    public boolean control(
        int action,
        int linkNo
    );

    /**
    * @return integer current count of active User Session objects
    */
    public int getCurrentSessions();

    /**
    * @return integer count of current (uncommitted) DB Transactions
    */
    public int getCurrentTransactions();

    /**
    * @return integer inbound replication mode
    *        -- MODE_UNKNOWN, MODE_MASTER, MODE_STANDBY or MODE_REPLICA
    */
    public int getInMode();

    /**
    * @see #getInStatus()
    * @return timestamp when the primary link was established
    */
    public Date getInStamp();

    /**
    * @return int primary (Master) DB Server status.
    */
    public int getInStatus();

    /**
    * @return URL of the primary link
    */
    public String getInUrl();

    /**
    * @return integer outbound replication mode
    *        -- MODE_UNKNOWN, MODE_MASTER, MODE_STANDBY or MODE_REPLICA
    */
    public int getOutMode();

    /**
    * @return timestamp when the outbound link was established
    */
    public Date getOutStamp();

    /**
    * @see #getOutStamp()
    * @return int secondary DB Server status.
    */
    public int getOutStatus();

    /**
    * @see #getOutStatus()
    * @return URL of the secondary link
    */
    public String getOutUrl();

    /**
    * @return integer total number sessions created during Router lifetime
    */
    public int getTotalSessions();

    /**
    * @return integer total count of DB Transactions processed
    */
    public int getTotalTransactions();

    /**
    * @return true when this Router has master control, and false otherwise.
    */
    public boolean hasMasterControl();

    /**
    * @return true when the link is read-only, and false otherwise
    */
    public boolean isReadonly(
        int linkNo
    );

    /**
    * Remove the router.
    */
    public void remove();

    /**
    * @param callback is the RouterCallback object to be called when a status
    *       or statistics change occurs.
    */
    public void setCallback(
        RouterCallback callback
    );

    /**
    * Write a trace message.
    */
    public void trace(
        String msg
        );
}
