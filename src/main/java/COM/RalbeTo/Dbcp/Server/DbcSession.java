package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

/**
* DbcSession -- a session on a link.<br>
*/
public interface DbcSession {

    /**
     * Take a message routed to this session.
     */
    public void put( LinkMessage msg );

    public void remove();

    public void setSessId( long id );

    public long getSessId();

    public LinkMessage get();

    public LinkMessage get( long timeout ) throws LinkException;

    public LinkMessage newMessage( short op, int id );
}
