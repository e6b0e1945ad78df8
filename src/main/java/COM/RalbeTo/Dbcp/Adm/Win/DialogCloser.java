package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** This is the window listener that hides a dialog when its window is
 * closed.  The dialog is not disposed; its owner does that once it is hidden.
 */

class DialogCloser extends WindowAdapter {

/** The dialog to hide. */
	protected Dialog dialog;


/** Creates a closer for a dialog.
 * @param dialog the dialog to hide
 */
	public DialogCloser (Dialog dialog) {
		this.dialog = dialog;
	}


/** Hides the dialog when its window is closed.
 * @param event the window event
 */

	public void windowClosing (WindowEvent event) {
		// Hiding a modal dialog returns from its show.
		dialog.setVisible (false);
	}

}
