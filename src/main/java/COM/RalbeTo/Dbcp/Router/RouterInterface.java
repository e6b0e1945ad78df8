package COM.RalbeTo.Dbcp.Router;

import java.util.Date;

/**
* RouterInterface -- interface to Router Server.
*
*/
public interface RouterInterface {

    /**
    * Unknown replication mode
    */
    public static final int MODE_UNKNOWN = 0;

    /**
    * DB Server has Primary role in Replication scenario
    */
    public static final int MODE_MASTER = 1;

    /**
    * DB Standby running with Secondary role in Replication scenario
    */
    public static final int MODE_STANDBY = 2;

    /**
    * DB Server is operating as Replica node
    */
    public static final int MODE_REPLICA = 3;

    /**
    * Unknown DB status
    */
    public static final int STATUS_UNKNOWN = 0;

    /**
    * Status when DB Server is active
    */
    public static final int STATUS_ACTIVE = 1;

    /**
    * Status when DB Server is Standby
    */
    public static final int STATUS_STANDBY = 2;

    /**
    * Status when DB Server is Replica
    */
    public static final int STATUS_REPLICA = 3;

    /**
    * Status when DB Server is shutdown
    */
    public static final int STATUS_SHUTDOWN = 5;

    /**
    * Status when DB Server is aborted
    */
    public static final int STATUS_ABORTED = 6;

    /**
    * Determine whether the Standby may be activated.
    *
    * @return true indicates activation is allowed, and false otherwise
    */
    public boolean canActivate(
        int linkNo
    );

    /**
    * Determine whether the link qualifies for kill.
    *
    * @see #kill
    * @return true indicates kill is allowed, and false otherwise
    */
    public boolean canKill(
        int linkNo
    );

    /**
    * Determine whether the link qualifies for shutdown.
    *
    * @see #shutdown
    * @return true indicates shutdown is allowed, and false otherwise
    */
    public boolean canShutdown(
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
    * @return inbound replication mode
    *        -- MODE_UNKNOWN, MODE_MASTER, MODE_STANDBY or MODE_REPLICA
    */
    public int getInMode();

    /**
    * @return timestamp when the primary link was established
    */
    public Date getInStamp();

    /**
    * @return primary (Master) DB Server status.
    */
    public int getInStatus();

    /**
    * @return URL of the primary link
    */
    public String getInUrl();

    /**
    * @return outbound replication mode
    *        -- MODE_UNKNOWN, MODE_MASTER, MODE_STANDBY or MODE_REPLICA
    */
    public int getOutMode();

    /**
    * @return timestamp when the outbound link was established
    */
    public Date getOutStamp();

    /**
    * @see #getOutStamp()
    * @return secondary DB Server status.
    */
    public int getOutStatus();

    /**
    * @see #getOutStatus()
    * @return URL of the secondary link
    */
    public String getOutUrl();

    /**
    * @return integer total number sessions created for the DB Server during its lifetime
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
    * Activate the designated Standby link
    */
    public boolean activate(
        int linkNo
    );

    /**
    * Remove the router.
    */
    public void remove();

    /**
    * Kill the designated link
    */
    public boolean kill(
        int linkNo
    );

    /**
    * Shutdown the designated link
    */
    public boolean shutdown(
        int linkNo
    );
}
