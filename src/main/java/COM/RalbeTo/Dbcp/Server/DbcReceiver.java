/*
 * Reads LinkMessages from the driver and hands each to the link. When processMsg gets null it
 * blocks on driver.get, using a deadline derived from pingTimeout. A read error of code 1, or one
 * caused by InterruptedIOException, is replaced with a message made by link.newMessage so reading
 * goes on; any other error passes null to processRecv. When processRecv returns a session, the
 * message is queued on it, and the result of waitDriver is returned to the caller.
 */
package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

import java.io.InterruptedIOException;

/**
* DbcReceiver -- Receiver thread.<br>
*
* Acts as Receiving thread, processing the LinkMessage objects
* read from the driver.<br>
*
*/
public class DbcReceiver extends DbcSendRecv {

    /**
     * Milliseconds to wait for input before a timeout; zero or less sets no deadline and turns off
     * the timeout traces.
     */
    protected int pingTimeout = 0;

    public DbcReceiver(
        DbcLink link,
        LinkDriver drv,
        LinkMessage instr
    ) {
        super( link, drv, instr );
    }

    protected boolean processMsg( LinkMessage msg )
    {
        DbcSession sess;

        long t0;

        if ( msg == null ) {
    // Every path out of the body breaks the label, so the loop runs at most once; the label lets
    // the catch block leave it too.
    linkEx:
            for ( ;; ) {
                try {
                    // Absolute deadline: with pingTimeout 5000 at clock time T, get receives
                    // T+5000; with no timeout it receives 0.
                    t0 = ( pingTimeout > 0?
                           pingTimeout + System.currentTimeMillis():
                           0 );

                    if ((this.pingTimeout > 0)
                        && (((JournalControl) (Object) this.link).adm != null))
                        ((JournalControl) (Object) this.link).adm.trace
                            (( new StringBuffer( "$$setTimeout(" )).append( this.pingTimeout )
                                .append( ") " )
                                .append( t0 ).toString());
                    msg = this.driver.get( t0 );
                    break linkEx;

                } catch ( LinkException exc ) {
                    if (( this.pingTimeout > 0 )
                        && ( ((JournalControl) (Object) this.link).adm != null ))
                        ((JournalControl) (Object) this.link).adm.trace
                            (( new StringBuffer( "$$LinkEx(" ))
                                .append( exc.getError() ).append( ") " )
                                .append( exc )
                                .append( "  " )
                                .append( exc.getException() ).toString());

                    // on timeout, make up a ping message; otherwise the link is lost
                    if  ((exc.getError() == 1)

                        || (exc.getException() instanceof InterruptedIOException)) {

                        msg = this.link.newMessage( (short) 14, 19 );
                        break linkEx;
                    } else  {
                        // Every other link error ends the read with no message, which processRecv
                        // takes as the link lost.
                        break linkEx;
                    }
                }
            }
        }
        // A message that has been read is queued on the session only when processRecv returns one.
        sess = link.processRecv( msg );// process this message
        if (( sess != null )
            && ( msg != null ))
            sess.put( msg );
        return waitDriver();
    }

    /**
     * Takes effect at the next read, because processMsg recomputes the deadline from this field on
     * each call.
     */
    public void setPing( int timeout )
    {
        this.pingTimeout = timeout;
        this.link.env.trace
            (( new StringBuffer( "$$setPing(" )).append( this.pingTimeout )
                .append( ")" ).toString());
    }

    public String toString()
    {
        return ( new StringBuffer( "Receiver:" ))
                 .append( super.toString()).toString();
    }
}
