package COM.RalbeTo.Dbcp.Router;

import stub.DbServerStub;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;

/**
 * A router on loopback ports with the stand-in standby behind it; masters connect to its in-port.
 */
class Rig {
    int inPort, outPort;
    StringWriter log = new StringWriter();
    DbServerStub standby;
    Base base;

    /** A standby of the given version and flags, or none with version 0. */
    Rig(int standbyVersion, int standbyFlags) throws Exception {
        // both held open while taken, so they differ
        ServerSocket in = new ServerSocket(0), out = new ServerSocket(0);
        inPort = in.getLocalPort();
        outPort = out.getLocalPort();
        in.close();
        out.close();
        if (standbyVersion > 0)
            start(standby = new DbServerStub(outPort, standbyVersion, standbyFlags));
        base = new Base("test", inPort, "localhost", outPort, new PrintWriter(log, true), null);
    }

    /** A master that has logged on (or was refused: see its lines). */
    DbServerStub master(int version, int flags, int hb) throws Exception {
        DbServerStub master = new DbServerStub("localhost", inPort, version, flags, hb);
        if (master.logOn())
            start(master);
        return master;
    }

    static void start(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** Wait until the router shows these statuses; -1 leaves one side out. */
    boolean awaitStatus(int in, int out) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if ((in < 0 || base.getInStatus() == in) && (out < 0 || base.getOutStatus() == out))
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Wait until the router log holds text. */
    boolean awaitLog(String text) throws InterruptedException {
        for (int i = 0; i < 100 && log.toString().indexOf(text) < 0; i++)
            Thread.sleep(50);
        return log.toString().indexOf(text) >= 0;
    }

    void close() {
        if (standby != null)
            standby.close();
        base.remove();
    }
}
