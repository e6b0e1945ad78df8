package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** This is the mouse listener of a list component.  Mouse clicks are
 * passed on to the list.
 */

class ListClicker extends MouseAdapter {

/** The list receiving the clicks. */
	protected ListComponent list;


/** Creates a clicker for a list component.
 * @param list the list receiving the clicks
 */
	public ListClicker (ListComponent list) {
		this.list = list;
	}


/** Passes a mouse click to the list.
 * @param event the current mouse state
 */

	public void mouseClicked (MouseEvent event) {
		list.mouseClicked (event);
	}

}
