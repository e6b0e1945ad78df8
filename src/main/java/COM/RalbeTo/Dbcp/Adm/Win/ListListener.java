package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.EventListener;

/** This is the interface for objects that receive the events of a list
 * component.
 */

public interface ListListener extends EventListener {

/** Processes a list event.
 * @param event an event that contains the operation and the list item
 */

	public void listChanged (ListEvent event);

}
