package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.EventListener;

/** This is the interface for objects that receive the events of a timer
 * source.
 */

public interface TimerListener extends EventListener {

/** Processes a timer event.
 * @param event an event that contains the time it was sent
 */

	public void timerPopped (TimerEvent event);

}
