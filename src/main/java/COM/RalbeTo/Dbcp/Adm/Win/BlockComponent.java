package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/** This is the base class of components that draw a single line of text
 * inside a margin.  Subclasses supply the text and its maximum width.
 */

public abstract class BlockComponent extends Component {

/** The margin around the text, in pixels. */
	protected int margin;

/** True if the text is left-aligned, else it is centered. */
	protected boolean left = false;

/** The font metrics used to draw the text (known after the first paint). */
	protected FontMetrics fontMetrics = null;


/** Creates a block component.
 * @param margin the margin around the text, in pixels
 */
	public BlockComponent (int margin) {
		this.margin = margin;
	}


/** Specifies the maximum pixel width of the text to draw.
 * @param fontMetrics the metrics for the font being used to draw it
 */

	protected abstract int getMaxWidth (FontMetrics fontMetrics);


/** Returns the preferred size of this component: the maximum text width
 * by the font height, plus the margin on each side.
 * @return the preferred size of this component
 */

	public Dimension getPreferredSize () {
		Font font = getFont ();

		// Until the component is in a hierarchy there may be no font to measure.
		if (font == null)
			return new Dimension (100, 20);

		FontMetrics metrics = getFontMetrics (font);
		return new Dimension (getMaxWidth (metrics) + 2 * margin, metrics.getHeight () + 2 * margin);
	}


/** Gets the text to draw.
 */

	protected abstract String getText ();


/** Returns a new rectangle for the area where the text is drawn, else null
 * if the font metrics are not known yet (before the first paint).  The y
 * value is the top of the text box, and the height is the font height.
 * Left-aligned text is given the full width inside the margins; centered
 * text is given the width of the current text.
 */

	protected Rectangle getTextRectangle () {
		FontMetrics metrics = fontMetrics;

		if (metrics == null)
			return null;

		Dimension size = getSize ();
		int height = metrics.getHeight ();
		// The text box is centered vertically, which puts it at the margin at the preferred size.
		int y = (size.height - height) / 2;

		if (left)
			return new Rectangle (margin, y, size.width - 2 * margin, height);

		int width = metrics.stringWidth (getText ());
		int x = (size.width - width) / 2;

		// Text wider than the space starts at the margin and is clipped on the right.
		if (x < margin)
			x = margin;

		return new Rectangle (x, y, width, height);
	}


/** Processes a paint request.  The background is cleared and the text is
 * drawn.
 * @param graphics the graphic context to draw the text
 */

	public void paint (Graphics graphics) {
		Font font = getFont ();
		if (font != null)
			graphics.setFont (font);

		if (fontMetrics == null)
			fontMetrics = graphics.getFontMetrics ();

		Dimension size = getSize ();
		Color background = getBackground ();

		if (background != null) {
			graphics.setColor (background);
			graphics.fillRect (0, 0, size.width, size.height);
		}

		Rectangle r = getTextRectangle ();
		graphics.setColor (getForeground ());
		graphics.drawString (getText (), r.x, r.y + fontMetrics.getAscent ());
	}


/** Updates the component by painting it directly.  The background is
 * cleared by paint, so partial repaints do not flicker.
 * @param graphics the graphic context to draw the text
 */

	public void update (Graphics graphics) {
		paint (graphics);
	}

}
