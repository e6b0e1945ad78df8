package COM.RalbeTo.Dbcp.Router;

/**
 *
 * <p>The JnlOutSession extends the BaseOutSession and is used to represent sessions
 * in a journal out link.
 *
 * Transactions to the back end database will be routed through the JnlOutLink.
 *
 * @see BaseOutSession
 * @see JnlOutLink
 *
 */
class JnlOutSession extends BaseOutSession {
    /**
     * Same object as the base link, kept with its JnlOutLink type so journal calls need no cast.
     */
    protected JnlOutLink journal;
    
    public JnlOutSession(JnlOutLink journal) {
	super(journal);
	this.journal = journal;
    }
}
