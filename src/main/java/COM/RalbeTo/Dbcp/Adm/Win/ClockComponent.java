package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.util.Date;

/** This is a text component that displays the date and time, and updates itself
 * on each timer event.
 */

public class ClockComponent extends BlockComponent implements TimerListener {

/** The date format used to format this component. */
	protected static final DateFormat dateFormat = DateFormat.getDateTimeInstance (DateFormat.LONG, DateFormat.LONG);

/** The maximum size that the clock is expected to use. */
	protected static String maxText = dateFormat.format (new Date (100, 8, 30, 23, 59, 59));

/** The current date and time string, as formatted by dateFormat. */
	protected String text = dateFormat.format (new Date ());


/** Creates an instance of the clock component.
 */
	public ClockComponent () {
		super (2);
		left = true;
	}


/** Specifies the maximum pixel width of the area to draw.
 * @param fontMetrics the metrics for the font being used to draw it
 */

	protected int getMaxWidth (FontMetrics fontMetrics) {
		return fontMetrics.stringWidth (maxText) + 10;
	}


/** Gets the text to draw, or the maximum text if no time is set yet.
 */

	protected String getText () {
		return (text != null) ? text : maxText;
	}


/** Processes a timer event.  Only the part of the text that changed is
 * repainted when that can be determined, else the whole component is.
 * @param event an event that contains the current time
 */

	public void timerPopped (TimerEvent event) {
		// The previous text is kept so only the characters that changed need repainting.
		String oldText = text;
		text = dateFormat.format (event.getDate ());

		Rectangle r = getTextRectangle ();

		if (r == null || fontMetrics == null) {	// don't repaint precisely
			repaint ();
			return;
		}

		int oldWidth = fontMetrics.stringWidth (oldText);
		int newWidth = fontMetrics.stringWidth (text);

		// The wider of the two strings is used, so pixels left by a longer old text are erased
		// too.
		if (newWidth < oldWidth)
			newWidth = oldWidth;

		if (newWidth < r.width)
			r.width = newWidth;		// set width to maximum width

		int oldLength = oldText.length ();
		int newLength = text.length ();

		int length = (oldLength < newLength) ? oldLength : newLength;

		int pos;
		// Finds the first differing character; if one string is a prefix of the other, pos stops
		// at the shorter length.
		for (pos = 0; pos < length; pos++) {
			if (oldText.charAt (pos) != text.charAt (pos))
				break;
		}

		// Repainting starts at the pixel offset of the first change, and the width shrinks by the
		// same amount.
		int xPos = fontMetrics.stringWidth (oldText.substring (0, pos));
		r.width -= xPos;

		// Only when widths and lengths both match can the area end at the last changed character;
		// otherwise the text to the right may have shifted.
		if (oldWidth == newWidth && oldLength == newLength) {	// find the last changed character
			int end;
			for (end = length; end-- > pos;) {
				if (oldText.charAt (end) != text.charAt (end))
					break;
			}

			// end below pos means the strings are identical, so nothing is repainted.
			r.width = (end >= pos) ?
				fontMetrics.stringWidth (text.substring (pos, end + 1)) : 0;
		}

		// The area is widened by one pixel upward to cover the top edge of the glyphs.
		if (r.width > 0)	// repaint visible portion of text
			repaint (r.x + xPos, r.y - 1, r.width, r.height + 1);
	}

}
