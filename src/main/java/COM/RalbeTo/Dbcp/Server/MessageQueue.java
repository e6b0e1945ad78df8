package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.Linkable;

/**
* MessageQueue -- thread-safe queue of Linkable objects.<br>
*
* Items are chained through their own link, first in first out.
* Once closed, recv() returns null.
*/
public class MessageQueue {

    protected Linkable head = null;
    protected Linkable tail = null;
    protected boolean closed = false;

    /**
     * Append an item; nothing is queued once the queue is closed.
     */
    public synchronized void send( Linkable item ) {
        if ( closed )
            return;
        item.setLink( null );
        if ( tail == null )
            head = item;
        else
            tail.setLink( item );
        tail = item;
        notifyAll();
    }

    /**
     * Wait until an item comes.
     * @return the item, or null once closed
     */
    public Linkable recv() {
        return recv( 0 );
    }

    /**
     * Wait until an item comes, at most timeout ms (0 waits as long as it takes).
     * @return the item, or null once closed or when the time ran out
     */
    public synchronized Linkable recv( long timeout ) {
        long end = System.currentTimeMillis() + timeout;
        while ( !closed && head == null ) {
            long wait = ( timeout > 0 ) ? end - System.currentTimeMillis() : 0;
            if ( timeout > 0 && wait <= 0 )
                return null;
            try {
                wait( wait );
            } catch ( InterruptedException exc ) {
                return null;
            }
        }
        if ( closed )
            return null;
        Linkable item = head;
        head = item.getLink();
        if ( head == null )
            tail = null;
        item.setLink( null );
        return item;
    }

    public synchronized void close() {
        closed = true;
        head = tail = null;
        notifyAll();
    }
}
