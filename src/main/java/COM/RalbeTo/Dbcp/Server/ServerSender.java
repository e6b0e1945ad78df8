package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
* ServerSender -- serves one accepted connection.<br>
*
* It answers the handshake (op 12 with op 13), hands the connect request
* (op 6) to its environment, and then writes what is put for the link to the
* connection, in order. Without a link, a request that was turned into a reply
* (op 7) or a reply put for a refused link is sent back, and the connection is
* closed.
*/
public class ServerSender extends Thread {

    protected ServerEnvironment env;
    protected LinkDriver driver;
    protected MessageQueue queue = new MessageQueue();
    protected int linkId = 0;
    protected int processId = 0;
    protected String processName = null;

    public ServerSender( ServerEnvironment env, LinkDriver driver ) {
        this.env = env;
        this.driver = driver;
        setDaemon( true );
    }

    public void start( long timeout ) {
        start();
    }

    public void put( LinkMessage msg ) {
        queue.send( msg );
    }

    public void run() {
        try {
            LinkMessage msg = driver.get( 0 );
            if ( msg != null && msg.op == 12 ) {
                processId = msg.id;
                String[] names = (String[]) msg.getData();
                processName = ( names != null && names.length > 2 ) ? names[ 2 ] : null;
                linkId = env.nextLinkId();
                LinkMessage resp = env.newMessage(( short ) 13, linkId );
                resp.flag = msg.id;
                driver.put( resp );
                msg = driver.get( 0 );
            }
            ServerLink link = ( msg != null ) ?
                env.getLink( msg.id, this, driver, msg ) : null;
            if ( link == null ) {
                if ( msg != null && msg.op == 7 )
                    driver.put( msg );
                // a reply that a refused link put
                while ( queue.head != null )
                    driver.put(( LinkMessage ) queue.recv());
                driver.close();
                return;
            }
            while (( msg = (LinkMessage) queue.recv()) != null ) {
                link.processSend( msg );
                if ( !driver.put( msg ))
                    break;
            }
        } catch ( Throwable exc ) {
            env.fail( exc );
            driver.close();
        }
    }
}
