package COM.RalbeTo.tools;

import COM.RalbeTo.Dbcp.Server.MessageQueue;

/**
 * <code>RouterQueue</code> objects are used to queue events arriving from
 * a <code>Router</code> and deliver them asynchronously to a callback.
 *
 * @see         Router
 * @see         RouterMessage
 */
class RouterQueue
    extends MessageQueue
    implements Runnable
{
    /**
     * The operation that has been performed.
     */
    public static final int STATUS = 1;
    public static final int STATISTICS = 2;
    /**
     * The callback the messages are delivered to.
     */
    protected RouterCallback callback;
    /**
     * The thread delivering the messages.
     */
    protected Thread thread = null;

    /**
     * Create queue for asynchronous callback.
     */
    public RouterQueue(RouterCallback callback) {
	this.callback = callback;
	// Delivery starts as soon as the queue is built, on a thread of its own.
	thread = new Thread(this);
	// A daemon thread does not keep the JVM alive.
	thread.setDaemon(true);
	thread.start();
    } // RouterQueue

    /**
     * Deliver messages until the queue returns no more.
     */
    public void run() {
	RouterMessage msg;

	// Callbacks run one at a time on this thread. The thread ends when recv returns null.
	while ((msg = (RouterMessage)recv()) != null)
	    msg.callback(callback);
    } // run

    /**
     * Queue a message for the link.
     */
    public void send(RouterLink routerLink, int op) {
	send(new RouterMessage(routerLink, op));
    }
} // RouterQueue
