/*
 * Checks the link layer end to end. pair() joins two SocketDrivers over a real loopback
 * connection, so a LinkMessage put on one end is read whole on the other, with its header fields
 * and items in order. The other tests cover read deadlines and peer close, the length-prefixed
 * protocol string and its coding, Options carried as a message item, a DbcReceiver that stops when
 * every read fails, and MessageQueue order and close.
 */
package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the link rests on: messages over sockets, protocol strings and their coding, options.
 */
public class LinkTest {

    /**
     * Returns the client end at index 0 and the accepted end at index 1. Binding to port 0 lets
     * the system pick a free port. The connect finishes before accept() because the listening
     * socket queues it. The listener is closed once the one connection is taken.
     */
    static SocketDriver[] pair() throws Exception {
        ServerSocket server = new ServerSocket(0);
        Socket client = new Socket("localhost", server.getLocalPort());
        SocketDriver[] pair = { new SocketDriver(client), new SocketDriver(server.accept()) };
        server.close();
        return pair;
    }

    @Test
    public void messageCrossesASocketWhole() throws Exception {
        SocketDriver[] ends = pair();
        LinkMessage msg = new LinkMessage((short) 6, 4);
        msg.flag = 301;
        msg.sess = 9;
        msg.putString("journal");
        // The last argument 1 starts the array at its second element, so the reader gets only "a"
        // and "b" and never "skip".
        msg.putArr((byte) 32, new String[] { "skip", "a", "b" }, 1);
        msg.putData((byte) 112, (byte) 0, new Integer(24), 0);
        assertTrue(ends[0].put(msg));

        // Deadlines are absolute milliseconds, as the next test shows. A deadline of 0 is not
        // treated as already past, since this read returns the message.
        LinkMessage got = ends[1].get(0);
        // toString lists the two constructor values first, then flag and sess.
        assertEquals("LinkMessage(6,4,301,9)", got.toString());
        assertEquals("journal", got.getString());
        assertArrayEquals(new String[] { "a", "b" }, (String[]) got.getData());
        assertEquals(new Integer(24), got.getData());
        // After the three items have been read, getData returns null at the end of the message.
        assertNull(got.getData());
        // reset rewinds reading to the first item, while clear empties the items so nothing is
        // left to read.
        got.reset();
        assertEquals("journal", got.getString());
        got.clear();
        assertNull(got.getData());
        ends[0].close();
        ends[1].close();
    }

    @Test
    public void readTimesOutAtItsDeadlineAndEndsWithNullWhenThePeerCloses() throws Exception {
        SocketDriver[] ends = pair();
        try {
            // The deadline is 100 ms from now and nothing is sent, so the read fails with
            // LinkException error 1.
            ends[1].get(System.currentTimeMillis() + 100);
            fail("no timeout");
        } catch (LinkException exc) {
            assertEquals(1, exc.getError());
        }
        ends[0].close();
        // Once the peer has closed, a read returns null instead of throwing, and the driver
        // reports itself closed.
        assertNull(ends[1].get(0));
        assertTrue(ends[1].isClosed());
    }

    @Test
    public void protocolStringIsParsedAndCodedBothWays() throws Exception {
        // The leading "2:" gives the key length, so "db" is the key, 7 the link id and "k" the
        // client id after the last colon.
        assertEquals("db", DbcLink.parseProtocolKey("2:db7:k"));
        assertEquals(7, DbcLink.parseProtocolLinkId("2:db7:k"));
        assertEquals("k", DbcLink.parseProtocolClientId("2:db7:k"));
        // With length 3 the key takes exactly "a:1", colon included, and the link id 12 and client
        // id "x" follow.
        assertEquals("a:1", DbcLink.parseProtocolKey("3:a:112:x"));
        assertEquals(12, DbcLink.parseProtocolLinkId("3:a:112:x"));

        // a client codes with the public key, the server decodes
        String plain = "11:-125010182907:m1";
        // The coded form must differ from the plain text. getClientProtocolString recovers it
        // without being given the key.
        String coded = ServerLink.codeString(plain, 1647337825);
        assertFalse(plain.equals(coded));
        assertEquals(plain, ServerLink.getClientProtocolString(coded));
        // the server codes with the client's key, the client decodes with its own
        String reply = ServerLink.codeString("2:sb7:m1", DbcLink.getEncrypt("-1250101829"));
        assertEquals("2:sb7:m1", ServerLink.codeString(reply, 1250101829));
        // A key that getEncrypt cannot turn into a number yields 0.
        assertEquals(0, DbcLink.getEncrypt("db"));
    }

    @Test
    public void optionsTravelInAMessage() {
        LinkMessage msg = new LinkMessage((short) 6, 4);
        Options none = new Options(msg);
        // With no options set, putOptional writes nothing, so the message has no item to read.
        none.putOptional(msg);
        assertNull("no options, no item", msg.getData());

        Options options = new Options(msg);
        options.setOption("state", "master;1");
        options.setOption("hb", "x");
        options.put(msg);
        // Rewinds so the new Options reads the item just written from its start.
        msg.reset();
        Options read = new Options(msg);
        assertEquals("master;1", read.getOption("state", null));
        // The int overload falls back to its default when the stored value "x" is not a number. A
        // missing name gives the default from both overloads.
        assertEquals(5, read.getOption("hb", 5));
        assertEquals(7, read.getOption("flags", 7));
        assertEquals("d", read.getOption("flags", "d"));
    }

    @Test
    public void receiverEndsWhenEveryReadFails() throws Exception {
        // A one-element array, because the anonymous class can only write through a final
        // reference.
        final boolean[] lost = { false };
        // put always fails and get always throws LinkException 4, so the receiver never gets a
        // message.
        LinkDriver broken = new LinkDriver() {
            boolean closed = false;
            public boolean put(LinkMessage msg) { return false; }
            public LinkMessage get(long deadline) throws LinkException { throw new LinkException(4); }
            public boolean isClosed() { return closed; }
            public String getLogicalAddress() { return null; }
            public String getPhysicalAddress() { return null; }
            public void close() { closed = true; }
        };
        DbcLink link = new DbcLink(null, broken) {
            public DbcSession newSession(String name, int id) { return null; }
            public void processSend(LinkMessage msg) { }
            // The receiver passes null when a read fails. remove() then takes the link down so the
            // receiver can end.
            public DbcSession processRecv(LinkMessage msg) {
                lost[0] = (msg == null);
                remove();
                return null;
            }
        };
        DbcReceiver receiver = new DbcReceiver(link, broken, null);
        receiver.start(0);
        // Waits at most 2 s, then requires that the receiver thread has stopped by itself.
        receiver.join(2000);
        assertFalse("the receiver ended", receiver.isAlive());
        assertTrue("the link was taken as lost", lost[0]);
    }

    @Test
    public void queueKeepsOrderAndEndsWhenClosed() throws Exception {
        final MessageQueue queue = new MessageQueue();
        LinkMessage a = new LinkMessage((short) 1, 1), b = new LinkMessage((short) 2, 2);
        queue.send(a);
        queue.send(b);
        // Messages come out in the order they were sent.
        assertSame(a, queue.recv());
        assertSame(b, queue.recv());
        // recv with a timeout returns null when nothing arrives within 50 ms.
        assertNull("nothing came in time", queue.recv(50));
        // Closes the queue after 100 ms, so the blocking recv() below ends with null instead of
        // waiting forever.
        Thread closer = new Thread() {
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                queue.close();
            }
        };
        closer.start();
        assertNull(queue.recv());
        // After close, a send is not delivered and recv returns null at once.
        queue.send(a);
        assertNull(queue.recv());
    }
}
