package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

/** This is an etched frame drawn around the inside of a container, with an
 * optional label at its top-left.
 */

class Border {

/** The container the border is drawn in. */
	protected Container container;

/** The insets of the container outside the border. */
	protected Insets base;

/** The width of the frame, in pixels. */
	protected int width;

/** The label on the frame (null if none). */
	protected String label;


/** Creates a border for a container.
 * @param container the container the border is drawn in
 * @param base the insets of the container outside the border
 * @param width the width of the frame, in pixels
 * @param label the label on the frame, else null
 */
	public Border (Container container, Insets base, int width, String label) {
		this.container = container;
		this.base = base;
		this.width = width;
		this.label = label;
	}


/** Returns new insets for the inside of the border: the base insets plus
 * the frame on each side, plus the label height on top.
 */

	public Insets getInsets () {
		return new Insets (base.top + width + getLabelHeight (), base.left + width,
			base.bottom + width, base.right + width);
	}


/** Returns the height of the label, else 0 if there is no label.
 */

	protected int getLabelHeight () {
		if (label == null)
			return 0;

		Font font = container.getFont ();
		// Until the container has a font, 15 pixels stands in for the line height.
		return (font != null) ? container.getFontMetrics (font).getHeight () : 15;
	}


/** Paints the border.  The frame runs through the middle of the label,
 * and the label is drawn over the frame line.
 * @param graphics the graphic context to draw the border
 * @param size the size of the container
 */

	public void paint (Graphics graphics, Dimension size) {
		Font font = container.getFont ();
		if (font != null)
			graphics.setFont (font);

		int labelHeight = getLabelHeight ();
		int x = base.left;
		int y = base.top + labelHeight / 2;
		int w = size.width - (base.left + base.right);
		int h = size.height - (base.bottom + y);

		// The outer half of the frame is sunken and the inner half raised, which gives the etched
		// look; a width of 2 is one dark line and one light line.
		graphics.setColor (SystemColor.control);
		for (int pos = 0; pos < width; pos++)
			graphics.draw3DRect (x + pos, y + pos, w - 1 - 2 * pos, h - 1 - 2 * pos, pos >= (width + 1) / 2);

		if (label != null) {
			FontMetrics metrics = graphics.getFontMetrics ();
			int labelX = x + width + 6;
			Color background = container.getBackground ();

			// The frame line is erased behind the label, with two pixels of space on each side.
			graphics.setColor ((background != null) ? background : SystemColor.control);
			graphics.fillRect (labelX - 2, base.top, metrics.stringWidth (label) + 4, labelHeight);

			Color foreground = container.getForeground ();
			graphics.setColor ((foreground != null) ? foreground : Color.black);
			graphics.drawString (label, labelX, base.top + metrics.getAscent ());
		}
	}

}
