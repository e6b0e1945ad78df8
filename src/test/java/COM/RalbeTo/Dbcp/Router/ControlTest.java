/*
 * Exercises Base.control against a Rig, with DbServerStub instances as master and standby. Each
 * test builds the rig, logs on a master, issues a control or connect variant, and then waits up to
 * WAIT for lines the stubs print, a pair of router statuses and router log text. tearDown closes
 * whatever rig the test built.
 */
package COM.RalbeTo.Dbcp.Router;

import COM.RalbeTo.Dbcp.LinkMessage;
import COM.RalbeTo.Dbcp.Server.SocketDriver;
import stub.DbServerStub;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The link controls through Base.control, with stand-ins as master and standby.
 */
public class ControlTest {
    static final long WAIT = 5000;
    Rig rig;

    @After
    public void tearDown() {
        if (rig != null)
            rig.close();
    }

    /**
     * Returns only once the master printed "connected" and the router shows active in and standby
     * out, so every control acts on a fully linked pair. The two versions let tests mix 300 and
     * 301 sides.
     */
    DbServerStub connect(int masterVersion, int standbyVersion) throws Exception {
        rig = new Rig(standbyVersion, 0);
        DbServerStub master = rig.master(masterVersion, 0, 0);
        assertNotNull(master.await("connected", WAIT));
        assertTrue(rig.awaitStatus(RouterApi.STATUS_ACTIVE, RouterApi.STATUS_STANDBY));
        return master;
    }

    @Test
    public void activateStandbyWaitsForTheMasterToLeave() throws Exception {
        DbServerStub master = connect(301, 301);
        // Before the switch the standby can be activated. Once it is active, both canActivate and
        // a second switch report false.
        assertTrue(rig.base.canActivate(1));
        assertTrue(rig.base.control(RouterApi.CTL_SWITCH, 1));
        assertNotNull(master.await("error 24 mode 7", WAIT));
        assertNotNull(rig.standby.await("now active", WAIT));
        assertTrue(rig.awaitStatus(RouterApi.STATUS_ABORTED, RouterApi.STATUS_ACTIVE));
        assertTrue(rig.awaitLog("Standby Set Active by Arbiter"));
        assertFalse(rig.base.canActivate(1));
        assertFalse(rig.base.control(RouterApi.CTL_SWITCH, 1));
    }

    @Test
    public void shutdownPrimaryThenTheReadonlySecondary() throws Exception {
        DbServerStub master = connect(301, 301);
        // The secondary can't be shut down while the master is active. Shutting down the master
        // first leaves the standby read-only, and only then does the secondary shutdown succeed.
        assertFalse("secondary while the master is active", rig.base.canShutdown(1));
        assertFalse(rig.base.control(RouterApi.CTL_SHUTDOWN_SLAVE, 1));
        assertTrue(rig.base.control(RouterApi.CTL_SHUTDOWN_MASTER, 0));
        assertNotNull(rig.standby.await("master is shutting down", WAIT));
        assertNotNull(master.await("error 24 mode 22", WAIT));
        assertTrue(rig.awaitStatus(RouterApi.STATUS_SHUTDOWN, RouterApi.STATUS_STANDBY));
        assertTrue(rig.base.isReadonly(1));
        assertTrue(rig.base.control(RouterApi.CTL_SHUTDOWN_SLAVE, 1));
        assertNotNull(rig.standby.await("got LinkMessage(75,23", WAIT));
        assertNotNull(rig.standby.await("shut down", WAIT));
        assertTrue(rig.awaitStatus(-1, RouterApi.STATUS_SHUTDOWN));
        assertTrue(rig.awaitLog("Master Shutdown by Arbiter"));
    }

    @Test
    public void killPrimary() throws Exception {
        DbServerStub master = connect(301, 301);
        assertTrue(rig.base.control(RouterApi.CTL_KILL_MASTER, 0));
        assertNotNull(rig.standby.await("got LinkMessage(75,27", WAIT));
        assertNotNull(master.await("error 24 mode 24", WAIT));
        assertTrue(rig.awaitStatus(RouterApi.STATUS_ABORTED, -1));
        assertTrue(rig.awaitLog("Master Aborted by Arbiter"));
    }

    @Test
    public void killSecondaryAndTheMasterHearsOfIt() throws Exception {
        DbServerStub master = connect(301, 301);
        assertTrue(rig.base.control(RouterApi.CTL_KILL_SLAVE, 1));
        assertNotNull(rig.standby.await("got LinkMessage(75,25", WAIT));
        assertNotNull(rig.standby.await("killed", WAIT));
        assertTrue(rig.awaitStatus(-1, RouterApi.STATUS_ABORTED));
        // A ping from the master draws the error line that reports the killed secondary.
        master.command("ping");
        assertNotNull(master.await("error 24 mode 9", WAIT));
        assertTrue(rig.awaitLog("Standby Aborted by Arbiter"));
    }

    @Test
    public void olderStandbyIsPolledOnceAndKilledWithTen() throws Exception {
        DbServerStub master = connect(301, 300);
        // With a version 300 standby, the router sends it one message right after connecting,
        // before any control, and canShutdown stays false.
        assertNotNull(rig.standby.await("got LinkMessage(75,3,", WAIT));
        assertFalse("no shutdown for a standby before 301", rig.base.canShutdown(1));
        assertTrue(rig.base.control(RouterApi.CTL_KILL_SLAVE, 1));
        assertNotNull(rig.standby.await("got LinkMessage(75,10,", WAIT));
        assertTrue(rig.awaitStatus(-1, RouterApi.STATUS_ABORTED));
    }

    @Test
    public void olderMasterGetsPlainErrorsAndIsLoggedOff() throws Exception {
        DbServerStub master = connect(300, 301);
        // A version 300 master gives the router no master control, so it can't be shut down, and
        // its kill shows only as a plain error line.
        assertFalse(rig.base.hasMasterControl());
        assertFalse("no shutdown without master control", rig.base.canShutdown(0));
        assertTrue(rig.base.control(RouterApi.CTL_KILL_MASTER, 0));
        assertNotNull(master.await("error 23", WAIT));
        // Uses a short 300 ms wait, so checking for a line that must not come doesn't hold the
        // test for the full WAIT.
        assertNull(master.await("mode", 300));
    }

    @Test
    public void olderMasterSwitchedOffForTheStandby() throws Exception {
        DbServerStub master = connect(300, 301);
        assertTrue(rig.base.control(RouterApi.CTL_SWITCH, 1));
        assertNotNull(master.await("closed", WAIT));
        assertNotNull(rig.standby.await("now active", WAIT));
        assertTrue(rig.awaitStatus(-1, RouterApi.STATUS_ACTIVE));
    }

    @Test
    public void connectFromAnotherArbiterIsRefused() throws Exception {
        rig = new Rig(301, 0);
        // Flags 0x4000 make the router refuse this master and log the failure. A second master
        // with flags 0 still connects, so the refusal leaves the router accepting.
        DbServerStub master = rig.master(301, 0x4000, 0);
        assertNotNull(master.await("connect refused 7 id 21", WAIT));
        assertTrue(rig.awaitLog("Log On Failure: Direct link from another Arbiter"));
        assertNotNull(rig.master(301, 0, 0).await("connected", WAIT));
    }

    @Test
    public void daisyChainWithoutArbiterIsRefusedAndKilled() throws Exception {
        // A standby with flags 4 makes the router refuse the master and send the standby the same
        // message it gets when killed.
        rig = new Rig(301, 4);
        DbServerStub master = rig.master(301, 0, 0);
        assertNotNull(master.await("connect refused 7 id 21", WAIT));
        assertNotNull(rig.standby.await("got LinkMessage(75,25,", WAIT));
        assertTrue(rig.awaitLog("Log On Failure: Daisy Chain requires Arbiter"));
    }

    @Test
    public void otherProtocolIsNotRecognized() throws Exception {
        rig = new Rig(301, 0);
        // Talks to the router without DbServerStub. A handshake op 12 whose third name is "sql" is
        // answered with op 13. A connect op 6 naming protocol "sql" then comes back as a reply op
        // 7 with id 3.
        SocketDriver driver = new SocketDriver(new Socket("localhost", rig.inPort));
        LinkMessage msg = new LinkMessage((short) 12, 1);
        msg.putArr((byte) 32, new String[] { "a", "b", "sql" }, 0);
        driver.put(msg);
        assertEquals(13, driver.get(0).op);
        msg = new LinkMessage((short) 6, 1);
        msg.putString("sql");
        driver.put(msg);
        LinkMessage resp = driver.get(System.currentTimeMillis() + WAIT);
        assertEquals(7, resp.op);
        assertEquals(3, resp.id);
        driver.close();
    }

    @Test
    public void unreachableStandbyRejectsTheMasterAndTheNextOneIsTaken() throws Exception {
        // With version 0 no standby is started, so the first master is refused. Once a standby
        // listens on outPort, a new master connects, so the out link is tried again for a later
        // logon.
        rig = new Rig(0, 0);
        DbServerStub master = rig.master(301, 0, 0);
        assertNotNull(master.await("connect refused", WAIT));
        assertTrue(rig.awaitLog("LogOn Failure: Connection rejected by the server"));
        rig.standby = new DbServerStub(rig.outPort, 301, 0);
        Rig.start(rig.standby);
        assertNotNull(rig.master(301, 0, 0).await("connected", WAIT));
    }
}
