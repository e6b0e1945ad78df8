package COM.RalbeTo.tools;

import java.awt.AWTEvent;

/**
 * <code>RouterEvent</code> objects provide the AWT emventnotification
 * <p>
 * The implementaion of this interface is not thread safe,
 * synchronization must be provided externally.
 *
 * @see         RouterListener
 * @see         RouterLink
 */
public class RouterEvent
    extends AWTEvent
{
    /**
     * The event id for the type of event.
     */
    static final int ROUTER_EVENT_ID = 2199;

    /**
     * The RouterLnk triggering the event.
     */
    protected RouterLink link;

    /**
     * Create an event with a link.
     */
    public RouterEvent(RouterLink link) {
	// An AWT event source may not be null, so link must be non-null.
	super(link, ROUTER_EVENT_ID);
	this.link = link;
    }

    /**
     * Get source RouterLink.
     */
    public RouterLink getLink() {
	return link;
    }
} // RouterEvent
