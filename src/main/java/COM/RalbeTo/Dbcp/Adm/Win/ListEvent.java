package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;

/** This is the event sent by a list component when its selection is made.
 * It is posted to the system event queue, and reaches the list listeners
 * when the queue dispatches it back to the list component.
 */

public class ListEvent extends AWTEvent {

/** The event id.  It lies above the ids reserved by AWT, so a component
 * that has called enableEvents receives it in processEvent.
 */
	public static final int LIST_EVENT = RESERVED_ID_MAX + 1;

/** The operation code (1 is a selection). */
	protected int op;

/** The list item the operation applies to. */
	protected Object item;


/** Creates a list event.
 * @param source the list component sending the event
 * @param op the operation code (1 is a selection)
 * @param item the list item the operation applies to
 */
	public ListEvent (Object source, int op, Object item) {
		super (source, LIST_EVENT);
		this.op = op;
		this.item = item;
	}


/** Returns the list item the operation applies to (null if none).
 */

	public Object getItem () {
		return item;
	}


/** Returns the operation code.
 */

	public int getOp () {
		return op;
	}

}
