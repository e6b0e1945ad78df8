package COM.RalbeTo.Dbcp.Server;

/**
* JournalControl -- a journal link under administration.<br>
*
* Traces of the receiver go to its adm when a ping timeout is set.
*/
public class JournalControl {

    public ServerEnvironment adm;
}
