package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** This is a dialog for simple ok/cancel questions.
 */

public class VerifyDialog extends Dialog implements ActionListener {

/** The identifiers for this dialog. */
	private static final String OK = "Ok", CANCEL = "Cancel";

/** A saved status indicating whether the ok button had been pressed. */
	protected boolean ok = false;


/** Creates a verify dialog.
 * @param frame the parent frame of this dialog
 * @param loc the location for the dialog
 * @param title the title string
 * @param query the ok/cancel query
 * @param allowCancel the flag set to allow cancel
 */

	public VerifyDialog (Frame frame, Point loc, String title, String query, boolean allowCancel) {
	 	// Modal, so show blocks until the dialog is hidden.
	 	super (frame, title, true);
		setBackground (SystemColor.control);
		addWindowListener (new DialogCloser (this));

		setLayout (new GridBagLayout ());

		GridBagConstraints con = new GridBagConstraints ();
		con.insets.left = con.insets.right = con.insets.top = con.insets.bottom = 5;
		con.fill = GridBagConstraints.NONE;
		con.anchor = GridBagConstraints.CENTER;
		Label queryLabel = new Label (query, Label.CENTER);
		queryLabel.setBackground (SystemColor.control);
		con.gridwidth = GridBagConstraints.REMAINDER;
		add (queryLabel, con);

		con.gridheight = GridBagConstraints.REMAINDER;
		Button okButton = new Button (OK);
		okButton.addActionListener (this);
		if (allowCancel)
			con.gridwidth = GridBagConstraints.RELATIVE;	// fit ok cancel
		add (okButton, con);

		if (allowCancel) {
			con.gridwidth = GridBagConstraints.REMAINDER ;
			Button cancelButton = new Button (CANCEL);
			add (cancelButton, con);
			cancelButton.addActionListener (this);
		}

		// Placed 20 pixels below the given location with a size of 450 by 120, kept on screen.
		Win.fixBounds (this, loc, 0, 20, 450, 120);
	}


/** Processes the button command.
 * @param event the action event
 */

	public void actionPerformed (ActionEvent event) {
		// Any command other than Ok, including Cancel, sets the result to false.
		ok = event.getActionCommand ().equals (OK);
		setVisible (false);
	}


/** Shows this dialog.
 * @param frame the parent frame of this dialog
 * @param loc the location for the dialog
 * @param title the title string
 * @param query the ok/cancel query
 * @param allowCancel the flag set to allow cancel
 * @return true if ok is pressed
 */

	public static boolean showDialog (Frame frame, Point loc, String title, String query, boolean allowCancel) {
		VerifyDialog dialog = new VerifyDialog (frame, loc, title, query, allowCancel);
		// Returns only after a button hides the dialog; the result is read after dispose.
		dialog.show ();
		dialog.dispose ();
		return dialog.ok;
	 }


/** Shows this dialog at a fixed default position.
 * @param frame the parent frame of this dialog
 * @param title the title string
 * @param query the ok/cancel query
 * @param allowCancel the flag set to allow cancel
 * @return true if ok is pressed
 */

	public static boolean showDialog (Frame frame, String title, String query, boolean allowCancel) {
		// Used when the caller has no location.
		return showDialog (frame, new Point (100, 180), title, query, allowCancel);
	}

}
