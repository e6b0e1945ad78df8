package COM.RalbeTo.Dbcp;

/**
 * Linkable -- an object that can wait in a MessageQueue.<br>
 *
 * The link is the next pointer of the queue's chain.
 */
public interface Linkable {

    /**
     * @return the next object in the chain, or null at its end
     */
    public Linkable getLink();

    /**
     * Set the next object in the chain.
     */
    public void setLink( Linkable link );
}
