/*
 * Drives the Arbiter window with a Robot. Most tests bind two free ports, run a DbServerStub on
 * the out-port as the standby, and open an Arbiter routing from the in-port to it, either in this
 * process or as a child java process. connect() then logs a second DbServerStub onto the in-port
 * as the master. Helpers find components by type and button label, and poll rows, buttons, log
 * lines and screen pixels until they match or about five seconds pass. Screen captures are
 * compared with what a component paints into an image. tearDown closes what a test left open and
 * deletes the temporary directory with its router.log.
 */
package COM.RalbeTo.tools;

import COM.RalbeTo.Dbcp.Adm.Win.ClockComponent;
import COM.RalbeTo.Dbcp.Adm.Win.ListComponent;
import COM.RalbeTo.Dbcp.Adm.Win.ScrollComponent;
import COM.RalbeTo.Dbcp.Adm.Win.UtilizationComponent;
import stub.DbServerStub;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The Arbiter window, driven with mouse clicks, with stand-ins as master and standby.
 */
public class ArbiterTest {
    /**
     * Milliseconds to wait for a stub message or a child process to end.
     */
    static final long WAIT = 5000;
    /**
     * Created once by the first open() and shared by all later tests.
     */
    static Robot robot;
    /**
     * Set by ports() and used both for the Arbiter arguments and for the stubs.
     */
    int inPort, outPort;
    Arbiter arbiter;
    DbServerStub standby, master;
    /**
     * A child Arbiter started by run(). tearDown kills it if a test leaves it running.
     */
    Process process;
    /**
     * Working directory of child processes, created by the first run() of a test.
     */
    File dir;

    @After
    public void tearDown() throws Exception {
        // Stubs are closed before the Arbiter they are connected to.
        if (master != null)
            master.close();
        if (standby != null)
            standby.close();
        if (arbiter != null)
            close(arbiter);
        if (process != null)
            process.destroyForcibly();
        if (dir != null) {
            // The log file goes first because File.delete cannot remove a directory that still has
            // entries.
            new File(dir, "router.log").delete();
            dir.delete();
        }
    }

    /** Ends an in-process Arbiter without System.exit. */
    static void close(Arbiter arbiter) throws Exception {
        // true forces the router closed even while links are open, as RouterManagerTest shows
        // close(false) refusing then. Timer, log and window follow.
        arbiter.router.close(true);
        arbiter.timer.close();
        if (arbiter.log != null)
            arbiter.log.close();
        arbiter.dispose();
    }

    static void start(Runnable r) {
        Thread t = new Thread(r);
        // A daemon thread, so a stub still running cannot keep the test JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** Two free ports and a standby stand-in on the out-port. */
    void ports() throws Exception {
        // Port 0 yields free port numbers. The sockets are closed again so the Arbiter and the
        // standby stub can bind them.
        ServerSocket in = new ServerSocket(0), out = new ServerSocket(0);
        inPort = in.getLocalPort();
        outPort = out.getLocalPort();
        in.close();
        out.close();
        start(standby = new DbServerStub(outPort, 301, 0));
    }

    /** The arguments, then in-port, out-host and out-port. */
    String[] args(String[] toggles) {
        // Example: toggles {"-t","east wing"} with ports 5000 and 5001 give ["-t","east
        // wing","5000","localhost","5001"].
        Vector v = new Vector(Arrays.asList(toggles));
        v.addElement(String.valueOf(inPort));
        v.addElement("localhost");
        v.addElement(String.valueOf(outPort));
        return (String[]) v.toArray(new String[0]);
    }

    /** An Arbiter in this process, shown and settled. */
    Arbiter open(String[] toggles) throws Exception {
        if (robot == null)
            robot = new Robot();
        ports();
        arbiter = new Arbiter(args(toggles));
        arbiter.setVisible(true);
        // Waits until the first gauge on screen matches its own paint, so later captures and
        // clicks hit a drawn window.
        assertTrue("drawn", awaitDrawn(find(arbiter, UtilizationComponent.class, null)));
        return arbiter;
    }

    void connect() throws Exception {
        // The master connects to the in-port and must log on before its loop starts. Row 0 then
        // has to reach Active.
        master = new DbServerStub("localhost", inPort, 301, 0, 0);
        assertTrue(master.logOn());
        start(master);
        assertTrue(awaitRow(0, "Active"));
    }

    /**
     * Looks only at direct children and returns the first match in child order, or null. A label
     * is checked only when given, and the match is then cast to Button.
     */
    static Component find(Container c, Class type, String label) {
        Component[] all = c.getComponents();
        for (int i = 0; i < all.length; i++) {
            if (type.isInstance(all[i])
                && (label == null || label.equals(((Button) all[i]).getLabel())))
                return all[i];
        }
        return null;
    }

    Button button(String label) {
        return (Button) find(arbiter, Button.class, label);
    }

    ListComponent list() {
        return (ListComponent) find(arbiter, ListComponent.class, null);
    }

    String row(int i) {
        // row(0) is the first list line. The enumeration is advanced i times before the line is
        // read.
        Enumeration e = list().lines();
        for (; i > 0; i--)
            e.nextElement();
        return e.nextElement().toString();
    }

    boolean awaitRow(int i, String text) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 s). The check after the loop gives the
        // result of the last state seen.
        for (int n = 0; n < 100 && row(i).indexOf(text) < 0; n++)
            Thread.sleep(50);
        return row(i).indexOf(text) >= 0;
    }

    /** Shutdown Server, Kill Server and Activate Standby as "ttf". */
    String buttons() {
        // A label with no matching button makes find return null, so isEnabled would fail.
        return "" + (button("Shutdown Server").isEnabled() ? 't' : 'f')
            + (button("Kill Server").isEnabled() ? 't' : 'f')
            + (button("Activate Standby").isEnabled() ? 't' : 'f');
    }

    /**
     * Gives the same three letters from the link itself, so a test can compare what the window
     * enables with what the link allows.
     */
    String can(RouterLink link) {
        return "" + (link.canShutdown() ? 't' : 'f') + (link.canKill() ? 't' : 'f')
            + (link.canActivate() ? 't' : 'f');
    }

    boolean awaitButtons(String states) throws InterruptedException {
        for (int n = 0; n < 100 && !buttons().equals(states); n++)
            Thread.sleep(50);
        return buttons().equals(states);
    }

    static void click(Point p) {
        // Moves to screen coordinates, then presses and releases the left button.
        robot.mouseMove(p.x, p.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    static Point center(Component c) {
        Point p = c.getLocationOnScreen();
        return new Point(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
    }

    void clickRow(int i) {
        ListComponent list = list();
        Insets insets = list.getInsets();
        // Aims 20 px inside the left inset and at the middle of line i, taking lines as one font
        // height apart from the top inset. Example: top inset 2, height 15, i=1 gives p.y+2+15+7 =
        // p.y+24.
        int height = list.getFontMetrics(list.getFont()).getHeight();
        Point p = list.getLocationOnScreen();
        click(new Point(p.x + insets.left + 20, p.y + insets.top + i * height + height / 2));
    }

    static int[] pixels(BufferedImage image) {
        // Reads every pixel row by row into one array. The scan size equals the width, so pixel
        // (x,y) is at y*width+x.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    static int[] capture(Rectangle r) {
        return pixels(robot.createScreenCapture(r));
    }

    static int[] painted(Component c) {
        // A new TYPE_INT_RGB image starts black, so it is filled with the background first.
        // Without that, pixels that paint leaves untouched would differ from the screen.
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(c.getBackground());
        g.fillRect(0, 0, c.getWidth(), c.getHeight());
        c.paint(g);
        g.dispose();
        return pixels(image);
    }

    static Rectangle onScreen(Component c) {
        return new Rectangle(c.getLocationOnScreen(), c.getSize());
    }

    /** Wait until the screen shows what the component draws. */
    static boolean awaitDrawn(Component c) throws InterruptedException {
        // isShowing is tested first because getLocationOnScreen throws for a component that is not
        // on screen.
        for (int n = 0; n < 100 && !(c.isShowing() && Arrays.equals(capture(onScreen(c)), painted(c))); n++)
            Thread.sleep(50);
        return Arrays.equals(capture(onScreen(c)), painted(c));
    }

    /** Wait until the gauge draws the same as a new one with this label and value. */
    static boolean awaitGauge(UtilizationComponent gauge, String label, int value) throws InterruptedException {
        // A fresh gauge with the same size, font and colours paints the same pixels only when
        // label and value match. Both are painted off screen, so the comparison does not depend on
        // screen timing.
        UtilizationComponent like = new UtilizationComponent(label, 100);
        like.setValue(value);
        like.setSize(gauge.getSize());
        like.setFont(gauge.getFont());
        like.setForeground(gauge.getForeground());
        like.setBackground(gauge.getBackground());
        for (int n = 0; n < 100 && !Arrays.equals(painted(gauge), painted(like)); n++)
            Thread.sleep(50);
        return Arrays.equals(painted(gauge), painted(like));
    }

    Process run(String main, String[] args) throws Exception {
        if (dir == null)
            dir = Files.createTempDirectory("arbiter").toFile();
        Vector cmd = new Vector();
        // Starts a JVM from the same Java home and class path as the test. stderr is merged so
        // read() finds usage text on either stream.
        cmd.addElement(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.addElement("-cp");
        cmd.addElement(System.getProperty("java.class.path"));
        cmd.addElement(main);
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    }

    static String read(InputStream in) throws Exception {
        // Reads until the child closes its output, so it is called only after the process has
        // ended.
        return new String(in.readAllBytes());
    }

    Vector log(File file) throws Exception {
        Vector lines = new Vector();
        // A missing file gives an empty Vector, so awaitLog can poll before the child has created
        // it.
        if (file.exists()) {
            BufferedReader in = new BufferedReader(new FileReader(file));
            for (String line; (line = in.readLine()) != null; )
                lines.addElement(line);
            in.close();
        }
        return lines;
    }

    boolean awaitLog(File file, String text) throws Exception {
        // Searches Vector.toString, which joins the lines as "[a, b]", so text inside any line is
        // found.
        for (int n = 0; n < 100 && log(file).toString().indexOf(text) < 0; n++)
            Thread.sleep(50);
        return log(file).toString().indexOf(text) >= 0;
    }

    @Test
    public void commandLineGivesUsageOrTitleAndPorts() throws Exception {
        String[][] bad = { { "-h" }, { "-?" }, { "-x" }, { "abc" }, { "1", "localhost", "xyz" },
                           { "-t" }, { "1", "localhost", "2", "extra" } };
        Process[] runs = new Process[bad.length];
        // All children start before any is awaited, so they run side by side.
        for (int i = 0; i < bad.length; i++)
            runs[i] = run("Arbiter", bad[i]);
        for (int i = 0; i < bad.length; i++) {
            String args = Arrays.asList(bad[i]).toString();
            assertTrue(args, runs[i].waitFor(20, TimeUnit.SECONDS));
            // A bad command line must print usage and exit with 0.
            assertEquals(args, 0, runs[i].exitValue());
            assertTrue(args, read(runs[i].getInputStream()).indexOf("usage: java Arbiter") >= 0);
        }
        // No child got as far as writing router.log in the shared directory.
        assertFalse("no window was opened", new File(dir, "router.log").exists());

        open(new String[] { "-t", "east wing" });
        // -t appends the given text in parentheses to Arbiter.TITLE.
        assertEquals(Arbiter.TITLE + " (east wing)", arbiter.getTitle());
        connect();
        // Row 0 ends with the in-port address. Row 1 gets the out-port address once the standby
        // link is up.
        assertTrue(row(0), row(0).endsWith("localhost:" + inPort));
        assertTrue(awaitRow(1, "localhost:" + outPort));
    }

    @Test
    public void rowsShowConnectTimeAndStatus() throws Exception {
        open(new String[0]);
        assertEquals(2, list().getTotalLines());
        // Before any connection, both rows show "<<Not Connected>>" and "Unknown".
        assertTrue(row(0).matches("Primary +<<Not Connected>> +Unknown *"));
        assertTrue(row(1).matches("Secondary +<<Not Connected>> +Unknown *"));
        connect();
        assertTrue(awaitRow(1, "Standby"));
        // Matches a connect time such as 03-04-05 06:07:08.123: two digits per field and three for
        // milliseconds.
        String date = "\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d";
        assertTrue(row(0), row(0).matches("Primary +" + date + " +Active +.*"));
        assertTrue(row(1), row(1).matches("Secondary +" + date + " +Standby +.*"));
        // After the master logs off, the primary shows Shutdown and the secondary Readonly.
        // Closing the standby then shows Aborted.
        master.command("logoff");
        assertTrue(awaitRow(0, "Shutdown"));
        assertTrue(awaitRow(1, "Readonly"));
        standby.close();
        assertTrue(awaitRow(1, "Aborted"));
    }

    @Test
    public void gaugesCountSessionsAndTransactions() throws Exception {
        open(new String[0]);
        connect();
        UtilizationComponent sessions = null, transactions = null;
        Component[] all = arbiter.getComponents();
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof UtilizationComponent) {
                // Takes the first gauge in child order as sessions and the last as transactions.
                // The y check confirms that order matches the layout.
                if (sessions == null)
                    sessions = (UtilizationComponent) all[i];
                else
                    transactions = (UtilizationComponent) all[i];
            }
        }
        assertTrue("sessions above transactions", sessions.getY() < transactions.getY());
        assertTrue(awaitGauge(sessions, "Sessions:", 0));
        // start raises sessions to 1, write raises transactions to 1, commit brings transactions
        // back to 0 with sessions still 1, and stop brings sessions to 0.
        master.command("start t1");
        assertTrue(awaitGauge(sessions, "Sessions:", 1));
        master.command("write 1");
        assertTrue(awaitGauge(transactions, "Transactions:", 1));
        master.command("commit 1");
        assertTrue(awaitGauge(transactions, "Transactions:", 0));
        assertTrue(awaitGauge(sessions, "Sessions:", 1));
        master.command("stop 1");
        assertTrue(awaitGauge(sessions, "Sessions:", 0));
    }

    @Test
    public void clockTicksOnTheScreen() throws Exception {
        open(new String[0]);
        ClockComponent clock = (ClockComponent) find(arbiter, ClockComponent.class, null);
        assertTrue("the time is drawn", awaitDrawn(clock));
        Rectangle r = onScreen(clock);
        int[] before = capture(r);
        // Polls up to 25 times, 100 ms apart (2.5 s), for any change in the clock's pixels.
        for (int n = 0; n < 25 && Arrays.equals(before, capture(r)); n++)
            Thread.sleep(100);
        assertFalse(Arrays.equals(before, capture(r)));
    }

    @Test
    public void narrowedWindowScrollsRowsWiderThanTheList() throws Exception {
        open(new String[0]);
        // Text width of row 1 before connecting, when it holds the shorter not-connected text.
        int first = list().getFontMetrics(list().getFont()).stringWidth(row(1));
        connect();
        assertTrue(awaitRow(1, "Standby"));
        ListComponent list = list();
        int wide = list.getFontMetrics(list.getFont()).stringWidth(row(1));
        Insets insets = list.getInsets();
        int view = list.getWidth() - insets.left - insets.right;
        // the list is narrowed between the width first drawn and the width of the connected rows
        arbiter.setSize(arbiter.getWidth() - view + (first + wide) / 2, arbiter.getHeight());
        arbiter.validate();
        view = list.getWidth() - insets.left - insets.right;
        assertTrue(first + " < " + view + " < " + wide, first < view && view < wide);
        // the event thread may still be rebuilding the scroll bars
        for (int n = 0; n < 100 && across(list) != 1; n++)
            Thread.sleep(50);
        // Exactly one horizontal bar must appear once the connected row no longer fits.
        assertEquals("a horizontal scroll bar", 1, across(list));
    }

    /** The list's horizontal scroll bars. */
    static int across(ListComponent list) {
        // Every child of the list is cast to Scrollbar, so the list must hold only scroll bars.
        Component[] bars = list.getComponents();
        int across = 0;
        for (int i = 0; i < bars.length; i++) {
            if (((Scrollbar) bars[i]).getOrientation() == Scrollbar.HORIZONTAL)
                across++;
        }
        return across;
    }

    @Test
    public void emptiedListWithAForcedScrollBarRepaints() throws Exception {
        ScrollComponent scroll = new ScrollComponent(new Vector(), "Log", 0);
        scroll.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // Forcing the scroll bar keeps it after the only line is removed.
        scroll.forceScrollbar(true);
        scroll.setSize(200, 100);
        scroll.appendLine("a line");
        Graphics g = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics();
        // The Graphics uses the component's font, so its metrics give the line height the bar must
        // use as its unit increment.
        g.setFont(scroll.getFont());
        scroll.paint(g);
        scroll.removeLine(0);
        // the third paint rebuilds the scroll bars
        scroll.paint(g);
        scroll.paint(g);
        Scrollbar bar = (Scrollbar) find(scroll, Scrollbar.class, null);
        assertEquals(Scrollbar.VERTICAL, bar.getOrientation());
        assertEquals(g.getFontMetrics().getHeight(), bar.getUnitIncrement());
    }

    @Test
    public void linkButtonsFollowTheSelectedRow() throws Exception {
        open(new String[0]);
        connect();
        assertTrue(awaitRow(1, "Standby"));
        // Link 0 is the primary and link 1 the secondary, matching the rows.
        RouterLink primary = arbiter.router.getLink(0), secondary = arbiter.router.getLink(1);
        // Selecting a row enables the buttons that the row's link allows. The standby allows kill
        // and activate, the master shutdown and kill.
        clickRow(1);
        assertTrue(buttons(), awaitButtons("ftt"));
        assertEquals(can(secondary), buttons());
        clickRow(0);
        assertTrue(buttons(), awaitButtons("ttf"));
        assertEquals(can(primary), buttons());
        clickRow(1);
        assertTrue(buttons(), awaitButtons("ftt"));

        // Activating the standby sends the master an error message and the standby its activation.
        // The standby then allows only shutdown.
        click(center(button("Activate Standby")));
        assertNotNull(master.await("error 24 mode 7", WAIT));
        assertNotNull(standby.await("now active", WAIT));
        assertTrue(awaitRow(1, "Active"));
        assertTrue(buttons(), awaitButtons("tff"));
        assertEquals(can(secondary), buttons());
    }

    @Test
    public void shutdownArbiterAsksWhileALinkIsOpen() throws Exception {
        open(new String[0]);
        connect();
        click(center(button("Shutdown Arbiter")));
        Dialog verify = null;
        // Scans all windows every 50 ms, for about 5 s, for the visible dialog titled "Verify
        // Shutdown".
        for (int n = 0; n < 100 && verify == null; n++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof Dialog && windows[i].isVisible()
                    && "Verify Shutdown".equals(((Dialog) windows[i]).getTitle()))
                    verify = (Dialog) windows[i];
            }
            Thread.sleep(50);
        }
        assertNotNull("Verify Shutdown shown", verify);
        click(center(find(verify, Button.class, "Cancel")));
        for (int n = 0; n < 100 && verify.isVisible(); n++)
            Thread.sleep(50);
        assertFalse(verify.isVisible());
        // Cancel leaves the window, the router and the master link as they were.
        assertTrue(arbiter.isDisplayable());
        assertFalse(arbiter.router.isClosed());
        assertTrue(row(0).indexOf("Active") >= 0);
    }

    @Test
    public void shutdownArbiterWithoutLinksEndsTheProcess() throws Exception {
        // the same window in this process tells where the button is and how a gauge looks
        open(new String[0]);
        // The in-process window records where the button sits and how the gauge looks. The child's
        // window is then recognised by the same pixels in the same place.
        Point shut = center(button("Shutdown Arbiter"));
        Rectangle r = onScreen(find(arbiter, UtilizationComponent.class, null));
        int[] look = capture(r);
        close(arbiter);
        arbiter = null;
        standby.close();
        // Waits until the closed window has left the screen, so the match below comes from the
        // child.
        for (int n = 0; n < 100 && Arrays.equals(look, capture(r)); n++)
            Thread.sleep(50);

        ports();
        process = run("Arbiter", args(new String[0]));
        // Allows up to 200 polls (10 s) for the child JVM to start and draw.
        for (int n = 0; n < 200 && !Arrays.equals(look, capture(r)); n++)
            Thread.sleep(50);
        assertTrue("the process shows its window", Arrays.equals(look, capture(r)));
        click(shut);
        assertTrue(process.waitFor(WAIT, TimeUnit.MILLISECONDS));
        // The log starts with the title and ends with the shutdown line, so the button ended the
        // Arbiter normally.
        assertEquals(0, process.exitValue());
        Vector log = log(new File(dir, "router.log"));
        assertEquals(Arbiter.TITLE, log.firstElement());
        assertEquals("Arbiter Shutdown.", log.lastElement());
    }

    /** Runs an Arbiter and, on a line of input, closes its window as a window manager does. */
    public static class Closer {
        /**
         * Blocks on stdin until the test writes a line, then posts WINDOW_CLOSING as a window
         * manager would. If the Arbiter has not ended the process within WAIT, exit code 3 shows
         * that.
         */
        public static void main(String[] args) throws Exception {
            Arbiter arbiter = new Arbiter(args);
            arbiter.setVisible(true);
            new BufferedReader(new InputStreamReader(System.in)).readLine();
            Toolkit.getDefaultToolkit().getSystemEventQueue()
                .postEvent(new WindowEvent(arbiter, WindowEvent.WINDOW_CLOSING));
            Thread.sleep(WAIT);
            System.exit(3);
        }
    }

    @Test
    public void closingTheWindowEndsTheProcessWithoutAsking() throws Exception {
        ports();
        process = run(Closer.class.getName(), args(new String[0]));
        File file = new File(dir, "router.log");
        // The title in the log shows the child is running before the master tries to connect.
        assertTrue(awaitLog(file, Arbiter.TITLE));
        for (int n = 0; n < 100 && master == null; n++) {
            // Retries while the child's listener is not yet accepting.
            try {
                master = new DbServerStub("localhost", inPort, 301, 0, 0);
            } catch (java.net.ConnectException e) {
                Thread.sleep(50);
            }
        }
        assertTrue(master.logOn());
        start(master);
        OutputStream out = process.getOutputStream();
        out.write("close\n".getBytes());
        out.flush();
        assertTrue(process.waitFor(WAIT * 2, TimeUnit.MILLISECONDS));
        // Exit code 0, not 3, shows the Arbiter ended the process on close without showing the
        // dialog.
        assertEquals("closed without a question", 0, process.exitValue());
        assertEquals("Arbiter Shutdown.", log(file).lastElement());
        assertNotNull(master.await("closed", WAIT));
    }

    @Test
    public void routerLogHasTheTitleAndTheKill() throws Exception {
        open(new String[] { "-t", "log" });
        // An in-process Arbiter writes router.log in the current directory, with the title as its
        // first line.
        File file = new File("router.log");
        assertEquals(arbiter.getTitle(), log(file).firstElement());
        connect();
        clickRow(0);
        assertTrue(buttons(), awaitButtons("ttf"));
        click(center(button("Kill Server")));
        // Kill sends the master an error message, marks row 0 Aborted and logs the abort.
        assertNotNull(master.await("error 24 mode 24", WAIT));
        assertTrue(awaitRow(0, "Aborted"));
        assertTrue(awaitLog(file, "Master Aborted by Arbiter"));
    }
}
