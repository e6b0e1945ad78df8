package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.Server.MessageQueue;

/**
* RouterQueue -- Queue delivering RouterEvents to a RouterCallback.<br>
*
* The queue runs its own daemon thread, so link threads can post
* notifications without calling the callback directly.<br>
*
*/
public class RouterQueue extends MessageQueue implements Runnable {

    public static final int STATUS = 1;
    public static final int STATISTICS = 2;

    protected RouterCallback callback;
    protected Thread thread = null;

    public RouterQueue(
        RouterCallback rtr
    ) {
        super();
        callback = rtr;
        // callback is assigned before the thread starts, so run() never sees it unset.
        thread = new Thread( this );
        // A daemon thread does not keep the JVM alive, so a queue blocked in recv() cannot stop
        // the program from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {

        RouterEvent event;

        // Runs until recv() returns null; callbacks are made on this thread one event at a time,
        // in queue order.
        for ( ;( event = (RouterEvent) recv() ) != null; ) {
            event.callback( callback );
        }
    }

    /**
    * Send a Router event: op is STATUS or STATISTICS.
    */
    public void send(
        RouterApi rtr,
        int linkNo,
        int op
    ) {
        send( new RouterEvent( rtr, linkNo, op ) );
    }
}
