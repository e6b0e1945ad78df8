/*
 * Checks what the router that Base runs relays between a DbServerStub master and standby. The
 * first test follows one logon through session starts, a journal write, commits, a stop, a ping
 * and a logoff. It matches stub lines, router getters and the callbacks that Calls records. The
 * others cover a lost master and a lost standby, a standby in a separate JVM frozen while
 * heartbeats run, and Base.main on fixed ports until it removes itself.
 */
package COM.RalbeTo.Dbcp.Router;

import stub.DbServerStub;

import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The journal link relayed through the router that Base runs, with stand-ins on both sides.
 */
public class RelayTest {
    static final long WAIT = 5000;
    Rig rig;

    @After
    public void tearDown() {
        if (rig != null)
            rig.close();
    }

    /** Records the callbacks of a Base as "status n" and "statistics n" lines. */
    static class Calls implements RouterCallback {
        /**
         * Vectors are synchronized, so the callback thread can append while the test thread polls
         * contains. threads keeps the calling thread of each callback for the final assertion.
         */
        Vector calls = new Vector();
        Vector threads = new Vector();

        public void statisticsUpdate(RouterApi router, int linkNo) {
            threads.addElement(Thread.currentThread());
            // A line gives the link number, current sessions and current transactions; after two
            // starts and one write it reads "statistics 0 2 1".
            calls.addElement("statistics " + linkNo + " " + router.getCurrentSessions() + " "
                             + router.getCurrentTransactions());
        }

        public void statusChanged(RouterApi router, int linkNo) {
            threads.addElement(Thread.currentThread());
            calls.addElement("status " + linkNo);
        }

        /**
         * Polls every 50 ms up to 100 times, about 5 s, then reports whether the line ever
         * arrived.
         */
        boolean await(String call) throws InterruptedException {
            for (int i = 0; i < 100 && !calls.contains(call); i++)
                Thread.sleep(50);
            return calls.contains(call);
        }
    }

    @Test
    public void sessionsJournalAndLogOffAreRelayed() throws Exception {
        rig = new Rig(301, 0);
        Calls calls = new Calls();
        rig.base.setCallback(calls);
        assertEquals(RouterApi.STATUS_UNKNOWN, rig.base.getInStatus());
        assertNull(rig.base.getInStamp());
        DbServerStub master = rig.master(301, 0, 0);
        assertNotNull(master.await("connected version 301", WAIT));
        assertTrue(calls.await("status 0"));
        assertTrue(calls.await("status 1"));
        assertEquals(RouterApi.STATUS_ACTIVE, rig.base.getInStatus());
        assertEquals(RouterApi.STATUS_STANDBY, rig.base.getOutStatus());
        assertEquals(RouterApi.MODE_MASTER, rig.base.getInMode());
        assertEquals(RouterApi.MODE_STANDBY, rig.base.getOutMode());
        assertEquals("localhost:" + rig.inPort, rig.base.getInUrl());
        assertEquals("localhost:" + rig.outPort, rig.base.getOutUrl());

        // the master's task ids are its own; the standby numbers its sessions
        master.command("start a 100");
        assertNotNull(master.await("got LinkMessage(3,1,100,1)", WAIT));
        master.command("start b 200");
        assertNotNull(master.await("got LinkMessage(3,2,200,2)", WAIT));
        // Two sessions are open with no transaction. The write adds one (0 2 1), the commit
        // removes it (0 2 0), and stop 1 drops a session (0 1 0).
        assertTrue(calls.await("statistics 0 2 0"));
        master.command("write 2");
        assertNotNull(rig.standby.await("got LinkMessage(70,0,0,2)", WAIT));
        assertTrue(calls.await("statistics 0 2 1"));
        master.command("commit 2");
        assertNotNull(master.await("got LinkMessage(72,0,0,2)", WAIT));
        assertTrue(calls.await("statistics 0 2 0"));
        master.command("stop 1");
        assertNotNull(master.await("got LinkMessage(5,0,0,1)", WAIT));
        master.command("commit 2");
        assertNotNull("the link still relays after a stop", master.await("got LinkMessage(72,0,0,2)", WAIT));
        assertTrue(calls.await("statistics 0 1 0"));
        // Totals stay at 2 and 2 although one session has stopped, so they count over the whole
        // logon rather than what is open.
        assertEquals(2, rig.base.getTotalSessions());
        assertEquals(2, rig.base.getTotalTransactions());
        master.command("ping");
        // The ping is passed on to the standby, and the master gets a reply.
        assertNotNull(rig.standby.await("got LinkMessage(73", WAIT));
        assertNotNull(master.await("got LinkMessage(74", WAIT));

        master.command("logoff");
        // Logoff is acknowledged to the master and reported to the standby. It leaves the in side
        // shut down, the out side standby and the standby read-only.
        assertNotNull(master.await("got LinkMessage(118", WAIT));
        assertNotNull(rig.standby.await("got LinkMessage(75,26", WAIT));
        assertTrue(rig.awaitStatus(RouterApi.STATUS_SHUTDOWN, RouterApi.STATUS_STANDBY));
        assertTrue(rig.base.isReadonly(1));
        assertTrue(rig.awaitLog("Master Shutdown"));
        assertFalse("callbacks come on the queue's thread", calls.threads.contains(Thread.currentThread()));
    }

    @Test
    public void lostMasterAndLostStandby() throws Exception {
        rig = new Rig(301, 0);
        DbServerStub master = rig.master(301, 0, 0);
        assertNotNull(master.await("connected", WAIT));
        master.close();
        // Closing the master's connection is reported to the standby, and a later master is
        // accepted on the same rig.
        assertNotNull(rig.standby.await("master lost", WAIT));
        assertTrue(rig.awaitStatus(RouterApi.STATUS_ABORTED, RouterApi.STATUS_STANDBY));
        assertTrue(rig.awaitLog("Master Aborted"));

        master = rig.master(301, 0, 0);
        assertNotNull(master.await("connected", WAIT));
        assertTrue(rig.awaitStatus(RouterApi.STATUS_ACTIVE, RouterApi.STATUS_STANDBY));
        rig.standby.close();
        assertTrue(rig.awaitStatus(-1, RouterApi.STATUS_ABORTED));
        // the status reads aborted a moment before the out link clears its stamp
        for (int i = 0; i < 100 && rig.base.getOutStamp() != null; i++)
            Thread.sleep(50);
        assertNull(rig.base.getOutStamp());
        // With the standby gone, the master's next ping draws an error line instead of being
        // relayed.
        master.command("ping");
        assertNotNull(master.await("error 24 mode 8", WAIT));
    }

    @Test
    public void heartbeatPingsAreAnsweredAndAHungStandbyIsLost() throws Exception {
        // Starts no standby in this process. Instead it runs as a separate JVM on outPort so it
        // can be frozen with kill -STOP, which needs a Unix kill command and Process.pid.
        rig = new Rig(0, 0);
        Process standby = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
            + File.separator + "java", "-cp", System.getProperty("java.class.path"),
            "stub.DbServerStub", "standby", String.valueOf(rig.outPort)).start();
        try {
            DbServerStub master = null;
            // Retries up to 100 times, 100 ms apart, because the child JVM may not listen yet.
            // Each attempt waits only 10 ms for "connected", and the master runs with heartbeat
            // value 300.
            for (int i = 0; i < 100 && master == null; i++) {
                Thread.sleep(100);
                master = rig.master(301, 0, 300);
                if (master.await("connected", 10) == null)
                    master = null;
            }
            assertNotNull(master);
            master.command("ping");
            assertNotNull("answered by the router", master.await("got LinkMessage(74", WAIT));
            // Freezing the standby leaves its socket open but silent. The aborted out status
            // therefore comes from the router noticing the silence, not from a closed connection.
            Runtime.getRuntime().exec(new String[] { "kill", "-STOP", String.valueOf(standby.pid()) }).waitFor();
            assertTrue(rig.awaitStatus(-1, RouterApi.STATUS_ABORTED));
        } finally {
            standby.destroyForcibly();
        }
    }

    @Test
    public void baseMainRunsTheRouterForItsTime() throws Exception {
        // The standby listens on 8001 and the master connects to 8000, the fixed ports Base.main
        // is expected to use, so both must be free.
        DbServerStub standby = new DbServerStub(8001, 301, 0);
        Rig.start(standby);
        Thread main = new Thread() {
            public void run() {
                // With argument "2", main returns by itself; the join below allows it 5 s.
                Base.main(new String[] { "2" });
            }
        };
        main.start();
        try {
            DbServerStub master = null;
            for (int i = 0; i < 20 && master == null; i++) {
                Thread.sleep(100);
                try {
                    // ConnectException means the router has not bound 8000 yet; 20 tries 100 ms
                    // apart allow about 2 s.
                    master = new DbServerStub("localhost", 8000, 301, 0, 0);
                } catch (java.net.ConnectException e) {
                }
            }
            assertTrue(master.logOn());
            main.join(5000);
            assertFalse(main.isAlive());
            // the listening socket goes once the accept thread has woken
            boolean refused = false;
            for (int i = 0; i < 50 && !refused; i++) {
                try {
                    new DbServerStub("localhost", 8000, 301, 0, 0).close();
                    Thread.sleep(50);
                } catch (java.net.SocketException e) {
                    // refused, or reset when the probe was still in the closing listener's backlog
                    refused = true;
                }
            }
            assertTrue("the router was removed", refused);
        } finally {
            standby.close();
        }
    }
}
