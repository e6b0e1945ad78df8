/*
 * When the Arbiter window is closing, this calls the Arbiter's shutdown, which closes the router
 * and log and exits the process.
 */
package COM.RalbeTo.tools;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
* ArbiterCloser -- WindowListener to handle graceful termination.<br>
*
*/
class ArbiterCloser extends WindowAdapter {

    protected Arbiter parent;

    public ArbiterCloser( Arbiter parent )
    {
        super();
        this.parent = parent;
    }

    public void windowClosing( WindowEvent evt )
    {

        parent.shutdown();
    }
}
