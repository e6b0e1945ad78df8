package COM.RalbeTo.Dbcp.Adm.Win;

import java.util.Date;
import java.util.Vector;

/** This is a source of timer events.  Each listener added is called from
 * its own daemon thread, once or repeatedly at a fixed interval.
 */

public class TimerSource {

/** The timer threads still running, one for each listener added. */
	protected Vector threads;


/** Creates a timer source with no listeners.
 */
	public TimerSource () {
		threads = new Vector ();
	}


/** Adds a listener for this timer source.  A daemon thread is started
 * that calls the listener after each interval.
 * @param listener the listener for timer events
 * @param ms the interval in milliseconds
 * @param repeat true to call the listener every interval, false to call it once
 */

	public void addTimerListener (TimerListener listener, int ms, boolean repeat) {
		TimerThread thread = new TimerThread (listener, ms, repeat);
		// Daemon threads do not keep the program running after the windows close.
		thread.setDaemon (true);
		threads.addElement (thread);
		thread.start ();
	}


/** Stops all the timers of this source.  No listener is called after a
 * timer is stopped, except one already being called.
 */

	public void close () {
		// The vector is locked so a timer ending now cannot remove itself during the loop.
		synchronized (threads) {
			for (int pos = 0; pos < threads.size (); pos++)
				((TimerThread) threads.elementAt (pos)).halt ();

			threads.removeAllElements ();
		}
	}


/** This is the thread that calls one listener of the timer source.
 */

	protected class TimerThread extends Thread {

	/** The listener called when the timer pops. */
		protected TimerListener listener;

	/** The interval in milliseconds. */
		protected int interval;

	/** True if the timer pops every interval, else once. */
		protected boolean repeat;

	/** Cleared when the timer is stopped. */
		protected volatile boolean running = true;


	/** Creates a timer thread.
	 * @param listener the listener for timer events
	 * @param interval the interval in milliseconds
	 * @param repeat true to pop every interval, false to pop once
	 */
		protected TimerThread (TimerListener listener, int interval, boolean repeat) {
			this.listener = listener;
			this.interval = interval;
			this.repeat = repeat;
		}


	/** Stops this timer, waking it if it is asleep.
	 */

		protected void halt () {
			running = false;
			interrupt ();
		}


	/** Calls the listener after each interval until the timer is stopped.
	 */

		public void run () {
			// Pops are scheduled from the start time rather than from the end of the previous call,
			// so the time taken by the listener does not make the timer drift.
			long next = System.currentTimeMillis () + interval;

			try {
				while (running) {
					long wait = next - System.currentTimeMillis ();
					if (wait > 0)
						sleep (wait);

					if (!running)
						break;

					listener.timerPopped (new TimerEvent (TimerSource.this, new Date ()));

					if (!repeat)
						break;

					next += interval;
					long now = System.currentTimeMillis ();

					// Pops missed while the listener was slow are skipped rather than sent in a burst.
					if (next < now)
						next = now + interval;
				}
			}
			catch (InterruptedException exc) {
				running = false;	// stopped while asleep
			}

			threads.removeElement (this);
		}

	}

}
