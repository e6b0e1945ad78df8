package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/** This is a component that lists its display components as a vector of objects.
 * The items can be selected, and will result in an event.
 */

public class ListComponent extends ScrollComponent {

	/**
	 * Index of the selected line; the first line is selected by default.
	 */
	protected int highlight = 0;	// the selection highlite

	protected String heading;		// the heading

/** The object listening to events. */
	protected Vector listListeners = null;

	protected EventQueue eventQueue = Toolkit.getDefaultToolkit ().getSystemEventQueue ();


/** Creates a list given an object vector, an optional header, and a title.
 * @param objectVector the vector of objects (element toString is displayed)
 * @param title the title label
 * @param heading the heading label
 */

	public ListComponent (Vector objectVector, String title, String heading) {
		super (objectVector, title, 0);
		this.heading = heading;
		addMouseListener (new ListClicker (this));
	}


/** Adds a listener for this component.  Multiple listeners are permitted,
 * but only one listener per object shall be added.
 * @param listener the listener for list events
 */

	public void addListListener (ListListener listener) {
		if (listListeners == null) {
			enableEvents (0);
			listListeners = new Vector ();
		}

		// Duplicates are not checked, so a listener added twice is called twice per event.
		listListeners.addElement (listener);
	}


/** Returns the inset space for this component. */

	public Insets getInsets () {
		Insets insets = super.getInsets ();

		if (heading != null) {
			// Until a font is known, 15 pixels stands in for the line height; the extra 4 matches
			// the heading box height drawn in paint.
			insets.top += (fontMetrics != null ? fontMetrics.getHeight () : 15) + 4;
			insets.left += 2;
			insets.right += 2;
		}

		return insets;
	}


/** Returns the currently selected object.
 */

	public Object getSelected () {
		// Returns null when the list is empty, because getObject rejects out-of-range positions.
		return getObject (highlight);
	}


/** Checks to see if the mouse button was clicked.
 * @param event the current mouse state
 */

	public void mouseClicked (MouseEvent event) {
		if ((event.getModifiers () & InputEvent.BUTTON1_MASK) != 0)
			mouseSelected (event);
	}


/** Processes a mouse selection.  The selection is accepted only if the
 * location lies inside the insets of this component.
 * @param event the current mouse state
 */

	protected void mouseSelected (MouseEvent event) {
		int x = event.getX ();
		int y = event.getY ();

		Insets insets = getInsets ();
		Dimension size = getSize ();

		if (x >= insets.left && y >= insets.top && x < (size.width - insets.right)
				&& y < (size.height - insets.bottom)) {

			// Converts the click offset plus the scroll offset into a line index; clicks below the
			// last line select the last line, and an empty list gives -1.
			int pos = (y - insets.top + loc.y) / fontMetrics.getHeight ();
			if (pos >= getTotalLines ())
				pos = getTotalLines () - 1;

			if (pos != highlight) {
				// Both the old and new lines are repainted so the XOR highlight moves.
				repaintLine (highlight);	// unselect current
				repaintLine (highlight = pos);
			}

			// Posted even when the same line is clicked again; listeners are called later, when
			// the queue dispatches the event to processEvent.
			eventQueue.postEvent (new ListEvent (this, 1, getSelected ()));
		}
	}


/** Processes a paint request.  The heading is drawn, and the selected
 * line is highlighted using XOR logic.
 * @param graphics the graphic context to draw the text
 */

	public void paint (Graphics graphics) {
		graphics.setFont (getFont ());
		super.paint (graphics);
		// The font is set again in case painting the superclass and its scrollbars left a
		// different one on the graphics.
		graphics.setFont (getFont ());

		int height = fontMetrics.getHeight ();
		int ascent = fontMetrics.getMaxAscent ();

		Dimension size = getSize ();

		if (heading != null) {
			// The superclass insets exclude the heading space, so the heading fills the strip that
			// getInsets reserves.
			Insets insets = super.getInsets ();
			graphics.setColor (SystemColor.control);
			graphics.fill3DRect (insets.left, insets.top, size.width - (insets.left + insets.right), height + 4, true);
			graphics.setColor (getForeground ());
			graphics.drawString (heading, insets.left + 2, insets.top + 2 + ascent);
		}

		Insets insets = getInsets ();
		// Pixel offset of the selected line within the view; it is inverted only if it falls
		// inside the visible area.
		int pos = highlight * height - loc.y;

		if (getTotalLines () > 0 && pos >= 0 && pos < (size.height - (insets.top + insets.bottom))) {
			graphics.setXORMode (Color.white);
			graphics.fillRect (insets.left, pos + insets.top, size.width - (insets.left + insets.right), height);
		}
	}


/** Processes the list events.
 * @param event an incoming event
 */

	public void processEvent (AWTEvent event) {
		if (event instanceof ListEvent) {
			// With no listeners the event is dropped.
			if (listListeners == null)
				return;

			for (int pos = 0; pos < listListeners.size (); pos++)
				((ListListener) listListeners.elementAt (pos)).listChanged ((ListEvent) event);
		}
		else
			super.processEvent (event);
	}


/** Removes a line at a given position.
 * @param index the line position
 */

	public void removeLine (int index) {
		super.removeLine (index);

		// If the selected last line was removed, the selection moves up one and listeners get the
		// new object; a selection at 0 stays even when the list becomes empty.
		if (highlight > 0 && highlight == getTotalLines ()) {
			--highlight;
			Object object = getObject (highlight);
			eventQueue.postEvent (new ListEvent (this, 1, object));
			changeLine (object, highlight);
		}
	}


/** Removes a listener already present on this component.
 * @param listener the list listener to remove
 */

	public void removeListListener (ListListener listener) {
		if (listListeners != null)
			listListeners.removeElement (listener);
	}

}
