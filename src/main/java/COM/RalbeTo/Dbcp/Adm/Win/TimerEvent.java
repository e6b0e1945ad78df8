package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.Date;
import java.util.EventObject;

/** This is the event sent by a timer source each time a timer pops.
 */

public class TimerEvent extends EventObject {

/** The date and time the timer popped. */
	protected Date date;


/** Creates a timer event.
 * @param source the timer source sending the event
 * @param date the date and time the timer popped
 */
	public TimerEvent (Object source, Date date) {
		super (source);
		this.date = date;
	}


/** Returns the date and time the timer popped.
 */

	public Date getDate () {
		return date;
	}

}
