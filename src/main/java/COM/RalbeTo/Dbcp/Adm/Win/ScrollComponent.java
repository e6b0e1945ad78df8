package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Enumeration;
import java.util.Vector;

/** This is the base class of components which need potential scrollbar support.
 * Generally, line-oriented components are of this type.
 */

public class ScrollComponent extends Container implements AdjustmentListener {

/** The size of the scroll bars. */
	protected final static int SCROLL_SIZE = 15;

/** The vector of objects to display (an element toString is displayed). */
	protected Vector textVector;

/** The size of this component (if known). */
	protected Dimension size = null;

/** The horizontal scroll bar.  If null, no scrolling is possible. */
	protected Scrollbar horzScroll = null;

/** True if the horizontal scroll bar is forced to be visible. */
	protected boolean horzForce = false;

/** The vertical scroll bar.  If null, no scrolling is possible. */
	protected Scrollbar vertScroll = null;

/** True if the vertical scroll bar is forced to be visible. */
	protected boolean vertForce = false;

/** The horizontal/vertical location. */
	protected Point loc = new Point ();

/** The border enclosing this component. */
	protected Border border;

/** The history limit. */
	protected int limit;

/** The font metrics for this class. */
	protected FontMetrics fontMetrics = null;

/** The flag set if this component requires history. */
	protected boolean history;

/** The number of times this component has drawn itself. */
	private int paintCount = 0;

/** The initialization control flag. */
	private boolean first = true;


/** Constructs a scrollable vector.  The text vector is not copied.
 * @param text the vector of text lines
 */

	public ScrollComponent (Vector text) {
		this (text, null, 0);
	}


/** Constructs a scrollable vector.  The text vector is not copied.
 * @param text the vector of text lines
 * @param label the label enclosing the scroll component
 * @param history the history limit (0 means no limit)
 */

	public ScrollComponent (Vector text, String label, int history) {
		textVector = text;
		setLayout (new BorderLayout ());
		// The border is built from the Container insets, because getInsets here delegates to the
		// border.
		border = new Border (this, super.getInsets (), 2, label);
		limit = history;
		// A positive limit also turns on the one-time scroll to the newest lines in reset.
		this.history = (limit > 0);
	}


/** Processes an adjustment event from a scroll bar.  The location is updated,
 * and the screen is repainted.
 * @param event a scroll bar event
 */

	public void adjustmentValueChanged (AdjustmentEvent event) {
		int value = event.getValue ();
		Adjustable adjustable = event.getAdjustable ();

		if (adjustable.getOrientation () == Adjustable.VERTICAL) {
			int pos = 0;
			int total = getTotalLines ();

			if (total > 0) {
				// Here size is the line height recovered from the content height. The value is
				// rounded up to a whole line, for example height 15 and value 31 give 45.
				int size = this.size.height / total;
				pos = ((value + size - 1) / size) * size;
			}

			if (pos != loc.y) {		// avoid the extra event during adding
				loc.y = pos;
				// Feeding back the rounded value keeps the thumb on a line boundary.
				adjustable.setValue (pos);
				repaint ();
			}
		}
		else if (value != loc.x) {
			loc.x = value;
			adjustable.setValue (value);
			repaint ();
		}
	}


/** Appends the given line to the list.
 * Removes the first line if there is too much text.
 * @param object the new line
 */

	public void appendLine (Object object) {
		Dimension insetSize = getInsetSize ();

		int total = textVector.size ();
		int height = (fontMetrics != null) ? fontMetrics.getHeight () : 0;

		// The oldest line is dropped first so the count never exceeds the limit; a limit of 0
		// keeps every line.
		if (total >= limit && limit > 0)
			textVector.removeElementAt (0);

		textVector.addElement (object);

		int count = textVector.size ();
		// viewable counts whole lines that fit; offset is the scroll position that shows the last
		// line at the bottom, for example 20 lines, 5 viewable, height 12 give 180.
		int viewable = (height > 0) ? insetSize.height / height : 0;
		int offset = (count - viewable) * height;
		// Uses the count before the append, so it asks whether the previous last line was in view.
		boolean pinned = loc.y >= (total - viewable) * height || first;
			// is the last entry in view?

		if (count == total) {
			// An equal count means one line was dropped and one added, so the content height is
			// unchanged and only a repaint may be needed.
			if (loc.y == 0 || pinned)
				repaint ();
			return;
		}

		if (size != null)
			size.height = height * count;

		// A null size means nothing has been measured yet.
		if (size == null || size.height <= insetSize.height) {	// no scrollbar
			reset ();
			repaint ();
		}
		else if (vertScroll == null) {		// have or will have a scrollbar
			// The location is set before reset so the new scrollbar starts at the end.
			loc.y = offset;
			reset ();
			repaint ();
		}
		else {
			// An existing scrollbar only needs its maximum raised.
			vertScroll.setMaximum (size.height);

			if (pinned) {			// go to end of vector
				if (loc.y < offset) {
					vertScroll.setValue (loc.y = offset);	// result will be offset
				}

				repaint ();
			}
		}

		// Stays true only while nothing has been measured; once a size exists it is false for
		// good.
		first = first && (size == null);	// spec the case where the items do not fill the box!
	}


/** Changes a line at the givin position.
 * @param object the new object for that line
 * @param pos the line position to update
 */

	public void changeLine (Object object, int pos) {
		textVector.setElementAt (object, pos);
		repaintLine (pos);
	}


/** Computes the size of this component from the heights of each of the
 * string entries.  Called by paint and invalidate only.
 */

	protected void computeSize () {

	// this will be more than enough to determine if a scrollbar is needed,
	// but the exact amount is easily clipped

		if (fontMetrics == null)
			return;

		// Height is lines times line height; width becomes the widest line.
		size = new Dimension (0, fontMetrics.getHeight () * getTotalLines ());

		int pos = 0;
		String text;

		// getLine returns null past the end, which ends the loop; a null element also stops it
		// early.
		while ((text = getLine (pos++)) != null) {
			int width = fontMetrics.stringWidth (text);
			if (width > size.width)		// size will be reduced by insets later
				size.width = width;
		}
	}


/** Does the retake on a repaint (called from subclasses).
 * @param r the rectangle to repaint for the component
 */

	protected void doRepaint (Rectangle r) {
		Insets insets = getInsets ();
		// Shifts a rectangle from content coordinates into component coordinates.
		repaint (r.x + insets.left, r.y + insets.top, r.width, r.height);
	}


/** Finds the position of an object in the text vector.
 * @param object the object to search for
 * @return the line number where the object was found, else -1
 */

	public int findObject (Object object) {
		return textVector.indexOf (object);
	}


/** Forces a scroll bar to always be displayed.  Otherwise, it will be
 * removed if the scrollable object fits the screen;
 * @param vert true to force the vertical scroll bar, false to force the horizontal
 */

	public void forceScrollbar (boolean vert) {
		if (vert)
			vertForce = true;
		else
			horzForce = true;
	}


/** Returns the inset size for the given instance.
 */

	protected Dimension getInsetSize () {
		// getSize returns a new Dimension, so it can be reduced in place.
		Dimension insetSize = getSize ();
		Insets insets = getInsets ();
		insetSize.width -= insets.left + insets.right;
		insetSize.height -= insets.top + insets.bottom;
		return insetSize;
	}


/** Returns the insets for this component, as given by its border.
 */

	public Insets getInsets () {
		return border.getInsets ();
	}


/** Gets the line at the given position in the list, else null if
 * off the end of the list.  This is a virtual method that subclasses will
 * generally override.  This is intended for use when the text vector
 * holds something other than strings.
 * @param pos the line position to retrieve
 * @return the line at pos
 */

	protected String getLine (int pos) {
		Object object = getObject (pos);
		return (object != null) ? object.toString () : null;
	}


/** Returns the rectangle for a single line, else null if it does not
 * fit on the screen.
 * @param pos the line to retrieve
 * @return the rectangle for the line
 */

	protected Rectangle getLineRect (int pos) {
		Rectangle r = getRepaint (pos);

		if (r != null) {
			// A negative y means the line has scrolled above the top.
			if (r.y >= 0)		// correct the height (normally correct)
				r.height = fontMetrics.getHeight ();
			else
				r = null;		// off the top
		}

		return r;
	}


/** Gets the object at the given position in the list, else null if
 * off the end of the list.  Subclasses can override this routine to
 * provide a more custom-specialized return for generic paint requests.
 * @param pos the line position to retrieve
 * @return the object at pos
 */

	protected Object getObject (int pos) {
		return (pos >= 0 && pos < getTotalLines ()) ?
			textVector.elementAt (pos) : null;
	}


/** Returns the preferred size of this component.
 * @return the preferred size of this component
 */

	public Dimension getPreferredSize () {
		return new Dimension (200, 100);
	}


/** Gets the repainting rectangle for the given line position.  The entry
 * is visible if the rectangle is non-null.
 * @param pos the position to get the rectangle for
 * @return the rectangle
 */

	protected Rectangle getRepaint (int pos) {
		Rectangle r = null;

		if (size != null) {
			int top = pos * fontMetrics.getHeight ();

			Dimension size = getSize ();
			Insets insets = getInsets ();

			size.width -= insets.left + insets.right;
			size.height -= insets.top + insets.bottom;
				// draw inside borders

			top -= loc.y;

			if (top < size.height) {	// entry is visible
				size.height -= top;

				if (size.height > this.size.height - top)
					size.height = this.size.height - top;
						// don't paint off the end

				r = new Rectangle (0, top, size.width, size.height);
			}
		}

		return r;
	}


/** Gets the number of lines (or objects). */

	public int getTotalLines () {
		return (textVector != null) ? textVector.size () : 0;
	}


/** Recomputes the size, and resets the scrollbars to it. */

	public void invalidate () {
		// The lines are measured again in the current font, so the scrollbars rebuild from the new
		// size.  While reset runs the size is null, and nothing is measured.
		if (size != null) {
			fontMetrics = getFontMetrics (getFont ());
			computeSize ();
		}
		reset ();
		super.invalidate ();
	}


/** Returns an enumeration for the component items. */

	public Enumeration lines () {
		return (textVector != null) ? textVector.elements () : null;
	}


/** Processes a paint event.
 * @param graphics the graphic context for the display
 */

	public void paint (Graphics graphics) {
		paintCount++;

		if (fontMetrics == null)
			fontMetrics = graphics.getFontMetrics ();

		int total = getTotalLines ();
		Dimension size = getSize ();

		if (total > 0) {
			if (this.size == null)
				computeSize ();

			if (!isEnabled ())				// one clean way to do it
				graphics.setColor (graphics.getColor ().brighter ());

			Insets insets = getInsets ();
			int lineHeight = fontMetrics.getHeight ();
			int y = fontMetrics.getMaxAscent () + insets.top;
			// Index of the first line that is at least partly visible.
			int pos = loc.y / lineHeight;

			int viewableLines = (size.height - (insets.top + insets.bottom)) / lineHeight;
			// One extra line is drawn to cover a partial line at the bottom, for example pos 2 and
			// 6 viewable lines draw lines 2 through 8.
			if (total - pos > viewableLines)	// only draw the visible lines
				total = viewableLines + pos + 1;

			while (pos < total) {
				graphics.drawString (getLine (pos++), insets.left - loc.x, y);
				y += lineHeight;
			}
		}

		border.paint (graphics, size);

		super.paint (graphics);		// paints the scrollbars

		// Scrollbars are rebuilt only on the first and third paint here; later rebuilds come from
		// invalidate and the line methods.
		if (paintCount == 3 || paintCount == 1)
			reset ();
	}


/** Removes a line at a given position.
 * @param index the line position
 */

	public void removeLine (int index) {
		// Computed before removal, while the index still refers to the removed line.
		Rectangle r = getRepaint (index);
		textVector.removeElementAt (index);
		int lineHeight = (fontMetrics != null) ? fontMetrics.getHeight () : 0;

		if (size != null)
			size.height = lineHeight * getTotalLines ();

		if (size != null && size.height > getInsetSize ().height) {		// have to repaint if not coming back
			if (r != null) {						// else the below repaints the whole scr
				if (r.y < 0) {						// top line (above the top)
					r.height += r.y;
					r.y = 0;
				}

				// When the removed line was at the top and the view is scrolled, the view moves up
				// a line so it does not run past the end.
				if (r.y == 0 && loc.y >= lineHeight) {
					loc.y -= lineHeight;
					repaint ();		// up one line and repaint the whole set
				}
				else
					doRepaint (r);
			}
		}
		else {								// move off the end
			// The content now fits, so the view returns to the top.
			loc.y = 0;
			repaint ();
		}

		if (vertScroll != null)
			vertScroll.setMaximum (lineHeight * getTotalLines ());
	}


/** Repaints the screen for a single line.
 * @param pos the line to repaint
 */

	protected void repaintLine (int pos) {
		Rectangle r = getLineRect (pos);
		if (r != null)
			doRepaint (r);
	}


/** Resets the scrollbar graphic contents. */

	public void reset () {
		if (size == null)
			return;

		Dimension paintSize = size;
		// A null size lets doLayout run fresh; it is restored after layout.
		size = null;			// so doLayout will be properly called
		horzScroll = null;
		vertScroll = null;
		// Local copies decide which bars to show without changing the forcing flags.
		boolean horzForce = this.horzForce;
		boolean vertForce = this.vertForce;
		removeAll ();

		Dimension insetSize = getInsetSize ();

		// A horizontal bar takes height, which can make a vertical bar necessary, so the vertical
		// check runs once more.
		while (true) {	// see if a scrollbar will be shown

			if (paintSize.height > insetSize.height && !vertForce) {
				vertForce = true;
				insetSize.width -= SCROLL_SIZE;
			}

			if (paintSize.width > insetSize.width && !horzForce) {
				horzForce = true;
				insetSize.height -= SCROLL_SIZE;
				if (!vertForce)
					continue;		// recheck for vertical
			}

			break;					// all set
		}

		if (vertForce) {
			int startHeight = insetSize.height;
			// The visible amount is the view height and the maximum is the content height.
			vertScroll = new Scrollbar (Scrollbar.VERTICAL, loc.y, startHeight, 0, paintSize.height);

			if (horzForce)
				vertScroll.setSize (SCROLL_SIZE, insetSize.height);		// complete size

			// The line height comes from the font, so an empty list keeps a whole-line increment.
			int lineHeight = fontMetrics.getHeight ();	// the record

			// The block increment is a whole number of lines.

			vertScroll.setBlockIncrement (((startHeight / lineHeight) * lineHeight));
			vertScroll.setUnitIncrement (lineHeight);
			vertScroll.addAdjustmentListener (this);
			add (vertScroll, "East");
		}

		if (horzForce) {
			int startWidth = insetSize.width;
			horzScroll = new Scrollbar (Scrollbar.HORIZONTAL, loc.x, startWidth, 0, paintSize.width);

			if (vertForce)
				horzScroll.setSize (insetSize.width, SCROLL_SIZE);		// complete size

			horzScroll.setBlockIncrement (startWidth);
			horzScroll.setUnitIncrement (32);
			horzScroll.addAdjustmentListener (this);
			add (horzScroll, "South");
		}

		doLayout ();
		size = paintSize;

		if (history && size.height > insetSize.height) {		// adjust the location to show the most recent entries
			int lineHeight = size.height / getTotalLines ();
			// Scrolls to the last whole-line position, for example content 300, view 100 and line
			// 15 give 195.
			loc.y = ((size.height - insetSize.height) / lineHeight) * lineHeight;
			vertScroll.setValue (loc.y);
		}

		// The scroll to the newest entries happens only once.
		history = false;		// only need this once
	}


/** Sets the enabled status of this component.
 * @param enabled true to enable the component
 */

	public void setEnabled (boolean enabled) {
		super.setEnabled (enabled);
		// Scrollbars follow the enabled state of the component.
		if (horzScroll != null)
			horzScroll.setEnabled (enabled);
		if (vertScroll != null)
			vertScroll.setEnabled (enabled);
	}

}
