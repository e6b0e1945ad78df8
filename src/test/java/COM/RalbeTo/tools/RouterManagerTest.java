/*
 * Builds journal routers through RouterManager.makeRouter, each from a RouterDescr of one
 * listening client port and one server address. The first test reads the callback, link status,
 * URLs and mode, and checks when close(false) refuses and close(true) forces. The second checks
 * that rejected descriptions fail with RouterException CREATE and an exact message.
 */
package COM.RalbeTo.tools;

import stub.DbServerStub;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The library API: a journal router made by RouterManager, its callback, its refusals and its close.
 */
public class RouterManagerTest {
    /**
     * Milliseconds to wait for a stub to receive a message.
     */
    static final long WAIT = 5000;

    static RouterDescr descr(int in, String host, int out) {
        // The client has a null host and listens on in. The server is reached at host:out.
        return new RouterDescr(new RouterClient[] { new RouterClient(null, in) },
                               new RouterServer[] { new RouterServer(host, out) });
    }

    /** Records "status n" and "statistics n" per link, and the threads that called. */
    static class Calls implements RouterCallback {
        /**
         * Vector's methods are synchronized, so the router's thread can add entries while the test
         * thread reads them.
         */
        Vector calls = new Vector();
        Vector threads = new Vector();

        public void statusChange(RouterLink s) {
            threads.addElement(Thread.currentThread());
            // Example: link 0 becoming active adds "status 0 " followed by STATUS_ACTIVE.
            calls.addElement("status " + s.getLinkNo() + " " + s.getStatus());
        }

        public void statisticsUpdate(RouterLink s) {
            threads.addElement(Thread.currentThread());
            // Holds no link number, so "statistics 1" matches any link reporting one current
            // session.
            calls.addElement("statistics " + s.getCurrentSessions());
        }

        boolean await(String call) throws InterruptedException {
            // Polls at most 100 times, 50 ms apart (about 5 s).
            for (int i = 0; i < 100 && !calls.contains(call); i++)
                Thread.sleep(50);
            return calls.contains(call);
        }
    }

    @Test
    public void journalRouterReportsThroughItsCallbackAndClosesOnlyWhenIdleOrForced() throws Exception {
        ServerSocket inSocket = new ServerSocket(0), outSocket = new ServerSocket(0);
        int in = inSocket.getLocalPort(), out = outSocket.getLocalPort();
        inSocket.close();
        outSocket.close();
        DbServerStub standby = new DbServerStub(out, 301, 0);
        new Thread(standby).start();
        StringWriter log = new StringWriter();
        Router router = RouterManager.makeRouter(Router.PROTOCOL_JOURNAL, descr(in, "localhost", out),
                                                 new PrintWriter(log, true));
        try {
            Calls calls = new Calls();
            // setCallback returns the previous callback, which is null on a new router.
            assertNull(router.setCallback(calls));
            assertSame(calls, router.getCallback());
            RouterLink client = router.getLink(0), server = router.getLink(1);
            assertEquals(RouterLink.STATUS_UNKNOWN, client.getStatus());
            // With nothing connected, close(false) succeeds. The finally block still forces a
            // close if an assert fails first.
            assertTrue("nothing connected", router.close(false));
            assertTrue(router.isClosed());
        } finally {
            router.close(true);
        }

        // a new in-port: the closed router's listening socket goes when its accept thread ends
        inSocket = new ServerSocket(0);
        in = inSocket.getLocalPort();
        inSocket.close();
        router = RouterManager.makeRouter(Router.PROTOCOL_JOURNAL, descr(in, "localhost", out),
                                          new PrintWriter(log, true));
        Calls calls = new Calls();
        router.setCallback(calls);
        // The master connects to the router's listening port. logOn must succeed before its loop
        // starts.
        DbServerStub master = new DbServerStub("localhost", in, 301, 0, 0);
        try {
            assertTrue(master.logOn());
            new Thread(master).start();
            // The client link becomes active and the server link standby, reported through the
            // callback.
            assertTrue(calls.await("status 0 " + RouterLink.STATUS_ACTIVE));
            assertTrue(calls.await("status 1 " + RouterLink.STATUS_STANDBY));
            master.command("start t1");
            assertTrue(calls.await("statistics 1"));
            RouterLink client = router.getLink(0), server = router.getLink(1);
            assertEquals("localhost:" + in, client.getClientUrl());
            assertEquals("localhost:" + out, server.getServerUrl());
            assertEquals(RouterLink.MODE_MASTER, client.getMode());
            // No callback ran on the test thread.
            assertFalse("callbacks come on the queue's thread", calls.threads.contains(Thread.currentThread()));

            // While links are open, close(false) refuses and leaves the router running.
            // close(true) closes it and the master sees the connection closed.
            assertFalse("links have stamps", router.close(false));
            assertFalse(router.isClosed());
            assertTrue(router.close(true));
            assertTrue(router.isClosed());
            assertNotNull(master.await("closed", WAIT));
        } finally {
            master.close();
            standby.close();
            router.close(true);
        }
    }

    static void refused(int protocol, RouterDescr descr, String why) {
        try {
            // A null log is passed. If makeRouter succeeds after all, the router is closed before
            // fail().
            RouterManager.makeRouter(protocol, descr, null).close(true);
            fail("made: " + why);
        } catch (RouterException exc) {
            assertEquals(RouterException.CREATE, exc.getError());
            assertEquals(why, exc.getMessage());
        }
    }

    @Test
    public void routerThatCannotBeMadeIsRefused() throws Exception {
        RouterClient client = new RouterClient(null, 1);
        RouterServer server = new RouterServer("localhost", 2);
        // Each case must fail with CREATE and its own message. A null server entry gets the
        // server-count message, and a server with a child description is rejected.
        refused(Router.PROTOCOL_SQL, descr(1, "localhost", 2), "Invalid protocol");
        refused(Router.PROTOCOL_JOURNAL, new RouterDescr(new RouterClient[] { client, client },
            new RouterServer[] { server }), "Only 1 client is allowed");
        refused(Router.PROTOCOL_JOURNAL, new RouterDescr(new RouterClient[] { client },
            new RouterServer[] { null }), "Only 1 server is allowed");
        refused(Router.PROTOCOL_JOURNAL, new RouterDescr(new RouterClient[] { client },
            new RouterServer[] { new RouterServer("localhost", 2, descr(3, "localhost", 4)) }),
            "Server may not have child");
    }
}
