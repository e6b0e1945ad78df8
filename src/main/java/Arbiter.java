/** This class just serves as a public interface to the arbiter.
 */

public class Arbiter {

/** The main entry point to the arbiter. */
	public static void main (String arg[]) {
		// Passes the command-line arguments through unchanged and shows the arbiter.
		new COM.RalbeTo.tools.Arbiter (arg).show ();
	}

}
