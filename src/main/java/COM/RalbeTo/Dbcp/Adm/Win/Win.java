package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

/** This is a utility class to manage graphic information in the
 * windowing/awt environment.
 */

public class Win {

/** The default toolkit for this class. */
	private static Toolkit toolkit = null;


/** Adjusts the bounds of the given component to fit on the screen.
 * @param component the component to check
 * @param x the location in x
 * @param y the location in y
 * @param width the width of the component
 * @param height the height of the component
 */

	public static void fixBounds (Component component, int x, int y, int width, int height) {
		Dimension screen = getToolkit ().getScreenSize ();

		// Right and bottom are clamped first, then left and top, so a component larger than the
		// screen is pinned at 0; for example width 450 on a 400 screen gives -50, then 0.
		if (x + width > screen.width)
			x = screen.width - width;			// force onto screen

		if (y + height > screen.height)
			y = screen.height - height;			// force onto screen

		if (x < 0)
			x = 0;

		if (y < 0)
			y = 0;

		component.setBounds (x, y, width, height);
	}


/** Adjusts the bounds of the given component to fit on the screen.
 * @param component the component to check
 * @param origin the origin point
 * @param x the location in x
 * @param y the location in y
 * @param width the width of the component
 * @param height the height of the component
 */

	public static void fixBounds (Component component, Point origin, int x, int y, int width, int height) {
		fixBounds (component, origin.x + x, origin.y + y, width, height);
	}


/** Gets the default toolkit instance, caching it on first use.
 */

	public synchronized static Toolkit getToolkit () {
		// Synchronized so that concurrent first calls cache a single toolkit.
		return (toolkit != null) ? toolkit : (toolkit = Toolkit.getDefaultToolkit ());
	}

}
