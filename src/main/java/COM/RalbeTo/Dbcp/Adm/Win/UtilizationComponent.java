package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

/** This is a component that shows a labelled bar, filled in proportion to a
 * value out of a maximum, followed by the value as a number.
 */

public class UtilizationComponent extends Component {

/** The preferred width of the bar, in pixels. */
	protected static final int BAR_WIDTH = 200;

/** The space between the parts of the component, in pixels. */
	protected static final int GAP = 6;

/** The label drawn before the bar. */
	protected String label;

/** The value that fills the bar. */
	protected int max;

/** The current value. */
	protected int value = 0;


/** Creates a utilization component with a value of 0.
 * @param label the label drawn before the bar
 * @param max the value that fills the bar
 */
	public UtilizationComponent (String label, int max) {
		this.label = label;
		this.max = max;
	}


/** Returns the preferred size of this component: the label, the bar and the
 * widest expected number, by the font height plus the bar frame.
 * @return the preferred size of this component
 */

	public Dimension getPreferredSize () {
		Font font = getFont ();

		// Until the component is in a hierarchy there may be no font to measure.
		if (font == null)
			return new Dimension (BAR_WIDTH + 100, 20);

		FontMetrics metrics = getFontMetrics (font);
		return new Dimension (metrics.stringWidth (label) + BAR_WIDTH + getNumberWidth (metrics) + 3 * GAP,
			metrics.getHeight () + 6);
	}


/** Returns the width kept for the number: that of the current value or of
 * the maximum, whichever is wider.
 * @param metrics the metrics for the font being used
 */

	protected int getNumberWidth (FontMetrics metrics) {
		int width = metrics.stringWidth (String.valueOf (value));
		int maxWidth = metrics.stringWidth (String.valueOf (max));
		return (width > maxWidth) ? width : maxWidth;
	}


/** Processes a paint request.  The label, the framed bar and the number are
 * drawn on one line.
 * @param graphics the graphic context for the display
 */

	public void paint (Graphics graphics) {
		Font font = getFont ();
		if (font != null)
			graphics.setFont (font);

		FontMetrics metrics = graphics.getFontMetrics ();
		Dimension size = getSize ();
		int value = this.value;		// a single value is drawn if it changes meanwhile

		// The bar is a text line high plus its frame, centered vertically.
		int barHeight = metrics.getHeight () + 4;
		int top = (size.height - barHeight) / 2;
		int baseline = top + 2 + metrics.getAscent ();

		graphics.setColor (getForeground ());
		graphics.drawString (label, GAP / 2, baseline);

		// The bar takes the width left between the label and the number.
		int x = GAP / 2 + metrics.stringWidth (label) + GAP;
		int width = size.width - (x + GAP + getNumberWidth (metrics) + GAP / 2);
		if (width < 4)
			width = 4;

		graphics.setColor (SystemColor.control);
		graphics.draw3DRect (x, top, width - 1, barHeight - 1, false);
		graphics.setColor (SystemColor.window);
		graphics.fillRect (x + 1, top + 1, width - 2, barHeight - 2);

		// The fill is clamped to the bar, for example 3 of 100 on a 200 pixel bar fills 5 pixels.
		int fill = (max > 0 && value > 0) ? (int) ((long) (width - 2) * (value < max ? value : max) / max) : 0;
		graphics.setColor (SystemColor.textHighlight);
		graphics.fillRect (x + 1, top + 1, fill, barHeight - 2);

		graphics.setColor (getForeground ());
		graphics.drawString (String.valueOf (value), x + width + GAP, baseline);
	}


/** Sets the value shown, and repaints the component if it changed.
 * @param value the new value
 */

	public void setValue (int value) {
		if (value != this.value) {
			this.value = value;
			repaint ();
		}
	}

}
