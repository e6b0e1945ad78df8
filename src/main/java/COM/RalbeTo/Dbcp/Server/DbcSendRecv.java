package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
* DbcSendRecv -- base of the threads serving a link's driver.<br>
*
* The loop processes the first message, then goes on while processMsg( null )
* says so.
*/
public abstract class DbcSendRecv extends Thread {

    protected DbcLink link;
    protected LinkDriver driver;
    protected LinkMessage instr;

    public DbcSendRecv(
        DbcLink link,
        LinkDriver drv,
        LinkMessage instr
    ) {
        this.link = link;
        this.driver = drv;
        this.instr = instr;
        setDaemon( true );
    }

    public void start( long timeout ) throws LinkException {
        start();
    }

    public void run() {
        try {
            for ( boolean go = processMsg( instr ); go; go = processMsg( null ))
                ;
        } catch ( Throwable exc ) {
            link.env.fail( exc );
        }
    }

    /**
     * @return true to go on with the next message
     */
    protected abstract boolean processMsg( LinkMessage msg );

    /**
     * @return false once the link was removed or the driver closed
     */
    protected boolean waitDriver() {
        return !link.removed && !driver.isClosed();
    }

    public String toString() {
        return getName() + " " + link;
    }
}
