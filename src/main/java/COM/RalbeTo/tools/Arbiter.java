/*
 * Runs an AWT window that starts a journal-protocol router between a listening in-port and an
 * outbound host and port. It shows each link's connect time, status and URL, plus session and
 * transaction gauges. Selecting a link lets the operator shut it down, kill it or activate it. The
 * constructor parses the arguments, lays out the window, opens router.log and creates the router.
 * Router callbacks statusChange and statisticsUpdate then redraw rows and gauges, and list
 * selection runs refreshButtons to enable buttons from the link's can queries. Index 0 means the
 * primary (client) link and any other index means the secondary (server) link, both in the list
 * rows and in the button handlers.
 */
package COM.RalbeTo.tools;

import COM.RalbeTo.Dbcp.Adm.Win.ClockComponent;
import COM.RalbeTo.Dbcp.Adm.Win.ListComponent;
import COM.RalbeTo.Dbcp.Adm.Win.ListEvent;
import COM.RalbeTo.Dbcp.Adm.Win.ListListener;
import COM.RalbeTo.Dbcp.Adm.Win.ScrollComponent;
import COM.RalbeTo.Dbcp.Adm.Win.TimerSource;
import COM.RalbeTo.Dbcp.Adm.Win.UtilizationComponent;
import COM.RalbeTo.Dbcp.Adm.Win.VerifyDialog;
import COM.RalbeTo.Dbcp.ServerLog;

import java.awt.Button;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

/**
* Arbiter -- AWT Frame to handle monitoring of Active/Standby servers.<br>
*
*/
public class Arbiter extends Frame implements ActionListener, KeyListener,
    ListListener, TextListener, RouterListener {

    /**
     * Base window title; a -t argument adds its text in parentheses, for example -t East gives
     * this text followed by " (East)".
     */
    public static final String TITLE = "FirstSQL/J Arbiter V1.01" +
                                       "   Standby Server Control";
    public static final String FIXED_FONT = "Monospaced";

    protected RouterAWT router;

    /**
     * Link 0 of the router, the listening primary side shown in row 0; routerServer is link 1,
     * shown in row 1.
     */
    protected RouterLink routerClient;
    protected RouterLink routerServer;

    protected GridBagConstraints constraints;

    protected ListComponent linkList;

    protected Button shut;
    protected Button shutLink;

    protected Button killLink;
    protected Button activateLink;

    protected UtilizationComponent transactions;
    protected UtilizationComponent sessions;
    protected ClockComponent clock;

    protected String name;
    protected int inPort;
    protected String outHost;

    protected int outPort;
    /**
     * Ticks the clock each second; closed in shutdown before the process exits.
     */
    protected TimerSource timer = new TimerSource();
    /**
     * Autoflushing writer on router.log, handed to the router; stays null if the file cannot be
     * opened, and each use checks for that.
     */
    protected PrintWriter log = null;

    protected PrintWriter debug = null;
    /**
     * Last values sent to the gauges, so statisticsUpdate redraws only when a count changes.
     */
    protected int transactionCount = 0;
    protected int sessionCount = 0;

    /**
     * Text currently shown in rows 0 and 1; changeLine compares new text against these to skip
     * redundant redraws.
     */
    protected String inPrior;
    protected String outPrior;

    public Arbiter( String args[]) {
        super();

        int i;
        boolean help = false;
        String titleText = null;

        inPort = 8001;
        outHost = "localhost";
        outPort = 8002;
        setBackground( SystemColor.control );

        // Toggles are read until the first argument not starting with "-". A toggle must be
        // exactly two characters, so "-tx" falls to the default case and is reported as invalid.
        for ( i = 0; ( i<args.length ) && (args[ i ].startsWith("-")); i++ ) {

            switch ( args[ i ].length() == 2 ? args[ i ].charAt( 1 ) : ' ' ) {
            default:
                System.err.println ( (new StringBuffer("*** Invalid Toggle "))
                    .append(args[i]).toString() );
                help=true;
                break;
            case 't':
                // -t takes the next argument as title text; if none follows, usage is shown.
                if ( (i+1) < args.length ) {
                    titleText = args[ ++i ];

                } else {
                    help = true;
                }
                break;
            case 'h':
            case '?':
                help = true;
                break;
            }
        }

        if ( i < args.length ) {

            try {
                // A bad in-port sets help but parsing goes on, so a bad out-port is reported as
                // well.
                inPort = Integer.parseInt( args[ i++ ]);

            } catch ( NumberFormatException exc ) {
                System.err.println
                    ( (new StringBuffer("*** in-port must be Numeric ")).append( args[i-1] )
                          .toString());
                help = true;
            }

            if ( i < args.length ) {
                outHost = args[ i++ ];

                if ( i < args.length ) {

                    try {
                        outPort = Integer.parseInt( args[ i++ ] );
                        // Any argument left after out-port also triggers usage; for example "8001
                        // db 8002 extra" prints usage and exits.
                        help = (i < args.length);

                    } catch ( NumberFormatException exc ) {
                        System.err.println
                            ( (new StringBuffer("*** out-port must be Numeric ")).append(args[i-1])
                                  .toString());
                        help = true;
                    }
                }
            }
        }

        // Usage exits with status 0 whether it was requested with -h or -? or caused by a bad
        // argument.
        if ( help ) {
            System.out.println( "usage: java Arbiter [toggles] [in-port [out-host [out-port]]]" );
            System.out.println( "  toggles:" );
            System.out.println( "    -h, -?  -- usage" );
            System.out.println( "    -t text -- text for title" );
            System.out.println( "  in-port   -- port number for input from master (listen); 8001 if omitted" );
            System.out.println( "  out-host  -- output host name; 'localhost' if omitted" );
            System.out.println( "  out-port  -- port number for output to mirror; 8002 if omitted" );
            System.exit( 0 );
        }

        String title =  (new StringBuffer(TITLE))
            .append(( titleText != null ) ? (new StringBuffer(" (")).append(titleText)
            .append(")").toString() : "").toString();

        addWindowListener( new ArbiterCloser( this ));
        setTitle( title );

        // The one constraints object is changed between calls and reused; the add helper sets only
        // the grid cell, so insets, fill and anchor set earlier carry over to every later
        // component.
        this.setLayout( new GridBagLayout() );
        constraints = new GridBagConstraints();
        constraints.insets.right = constraints.insets.left = 10;
        constraints.insets.top = 10;
        constraints.insets.bottom = 5;
        constraints.weightx = constraints.weighty = 100.0D;

        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.BOTH;

        this.linkList = new ListComponent( new Vector(), "Server Links",
            (new StringBuffer("  Link")).append("          Connect Time")
               .append("       Last Status")
               .append("          URL").toString() );
        this.linkList.setFont( new Font( FIXED_FONT, Font.PLAIN, 12 ));

        // Row 0 is the primary and row 1 the secondary, matching the link indexes; the starting
        // text also seeds inPrior and outPrior.
        this.linkList.appendLine( inPrior = (new StringBuffer("Primary"))
            .append("     <<Not Connected>>      Unknown").toString() );
        this.linkList.appendLine( outPrior = (new StringBuffer("Secondary"))
            .append("   <<Not Connected>>      Unknown").toString() );

        this.linkList.addListListener( this );
        add( this.linkList, 0, 0, 3, 1 );
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = 5;

        constraints.insets.bottom = 10;
        // All three link buttons start disabled until a row selection runs refreshButtons.
        shutLink = new Button( "Shutdown Server" );
        shutLink.addActionListener( this );
        shutLink.setEnabled( false );
        add( shutLink, 0, 1, 1, 1 );
        killLink = new Button( "Kill Server" );

        killLink.addActionListener( this );
        killLink.setEnabled( false );
        add( killLink, 1, 1, 1, 1 );
        activateLink = new Button( "Activate Standby" );
        activateLink.addActionListener( this );
        activateLink.setEnabled( false );
        add( activateLink, 2, 1, 1, 1 );
        constraints.insets.top = constraints.insets.bottom = 5;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        sessions = new UtilizationComponent( "Sessions:", 100 );
        sessions.setSize( 400, 30 );
        add( sessions, 0, 2, 3, 1 );

        transactions = new UtilizationComponent( "Transactions:", 100 );
        transactions.setSize( 400, 30 );
        add( transactions, 0, 3, 3, 1 );

        constraints.fill = GridBagConstraints.NONE;
        this.clock = new ClockComponent();

        timer.addTimerListener( this.clock, 1000, true );
        add( this.clock, 0, 4, 2, 1 );
        constraints.anchor = GridBagConstraints.CENTER;
        shut = new Button( "Shutdown Arbiter" );
        shut.addActionListener( this );
        add( shut, 2, 4, 1, 1 );

        this.setLocation( 15, 15 );
        this.setSize( 580, 300 );

        RouterDescr    descr;

        // A log that cannot be opened is tolerated; the router is then created with a null log.
        try {
            log = new PrintWriter( (new FileWriter("router.log")), true );
            log.println( title );

        } catch ( IOException exc ) {
            log = null;
        }
    // One client listening on inPort with a null host and one server at outHost:outPort; links 0
    // and 1 are fetched below in that order.
    descr = new RouterDescr
            (new RouterClient[] { new RouterClient( null, inPort )
                }, new RouterServer[] { new RouterServer( outHost, outPort )}
    );
        try {
            router = RouterManager.makeRouterAWT( Router.PROTOCOL_JOURNAL, descr, this.log );
            routerClient = router.getLink( 0 );
            routerServer = router.getLink( 1 );

        } catch ( RouterException exc ) {
            // Failure to create the router prints the exception and ends the process with status
            // 0.
            System.err.println( (new StringBuffer( "... ")).append( exc ).toString());
            System.exit( 0 );
        }
      // The listener is registered last, after routerClient and routerServer are assigned, because
      // the callbacks read both fields.
      router.addRouterListener( this );
    }

    public void actionPerformed( ActionEvent evt )
    {
        Object src;

        src = evt.getSource();
        if ( src == shut ) {

            // Shutdown proceeds at once when both links have no connect stamp; otherwise it waits
            // for the operator to confirm the dialog.
            if (( router == null )
                || ( ( routerClient.getStamp() == null )
                      && ( routerServer.getStamp() == null ))
                || VerifyDialog.showDialog( this, "Verify Shutdown",
                       "Arbiter has an open link to a DB Server. "
                       + "Are you sure want to shutdown?", true ))
                shutdown();

        } else {
            // The selected row's index picks the link; 0 picks routerClient and any other value
            // picks routerServer.
            Object obj = linkList.getSelected();
            int lnkIx = linkList.findObject( obj );
            RouterLink link =
                ( lnkIx == 0? routerClient: routerServer );

            if ( src == shutLink ) {

                // Only a false result is reported; a successful action shows nothing here, and the
                // new state arrives later through statusChange.
                if ( !link.shutdown())
                    VerifyDialog.showDialog
                        (this, "Shutdown Server Failure",
                         (new StringBuffer( "Unable to shutdown " ))
                             .append(( lnkIx == 0? "Primary": "Secondary" )).toString(),
                         false );

            } else if ( src == killLink ) {

                if ( !link.kill())
                    VerifyDialog.showDialog
                        ( this, "Kill Server Failure",
                          ( new StringBuffer( "Unable to kill " ))
                              .append(( lnkIx == 0? "Primary": "Secondary" )).toString(),
                          false );

            } else if ( src == activateLink ) {

                if ( !link.activate())
                    VerifyDialog.showDialog
                        ( this, "Standby Activate Failure",
                          "Unable to switch Standby to Active",
                          false );
            }
        }
    }

    /**
     * Places com at grid cell (x, y) spanning w columns and h rows, using whatever insets, fill
     * and anchor are currently set.
     */
    protected void add( Component com, int x, int y, int w, int h )
    {
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = w;
        constraints.gridheight = h;
        add( com, constraints );
    }

    /**
     * Rewrites row i only when s differs from the prior text p, and returns s so the caller can
     * store it as the new prior.
     */
    protected String changeLine( String s, String p, int i )
    {

        if ( ! s.equals( p )) linkList.changeLine( s, i );

        return s;
    }

    /**
     * Appends i blanks taken from the literal, so i must lie between zero and the literal's length
     * or substring throws.
     */
    protected StringBuffer fill( StringBuffer sb, int i )
    {
        return sb.append( "                         ".substring( 0, i ));
    }

    /**
     * Pads s with blanks to width i, or cuts it to i characters. For example, "Standby" at width
     * 14 gains 7 blanks, and "<<Not Connected>>" (17 characters) at width 23 gains 6.
     */
    protected StringBuffer fill( StringBuffer sb,
                                 String s,
                                 int i ) {
        int len;

        if ( i < ( len = s.length()))
            return ( sb.append(s.substring( 0, i ))) ;
        else return fill( sb.append(s), i-len );
    }

    protected int getInStatus()
    {
        return routerClient.getStatus();
    }

    protected int getOutStatus()
    {
        return routerServer.getStatus();
    }

    public void keyPressed( KeyEvent evt )
    {
    }

    public void keyReleased( KeyEvent evt )
    {
    }

    public void keyTyped( KeyEvent evt )
    {
    }

    /**
     * Only list events with op 1 refresh the buttons; every other op is ignored.
     */
    public void listChanged( ListEvent evt )
    {

        if ( evt.getOp() == 1 ) {
            refreshButtons( evt.getItem());
        }
    }

    public static void main( String args[])
    {
        ( new Arbiter( args )).show();
    }

    /**
     * Rebuilds both rows and redraws only those whose text changed.
     */
    protected void refresh()
    {
        inPrior = changeLine( refreshIn(), inPrior, 0 );
        outPrior = changeLine( refreshOut(), outPrior, 1 );
    }

    /**
     * Enables each button from the matching can query of the selected link, using the same index
     * mapping as actionPerformed.
     */
    public void refreshButtons( Object obj )
    {
        int lnkIx = linkList.findObject( obj );

        RouterLink link =
            ( lnkIx == 0? routerClient: routerServer );
        shutLink.setEnabled( link.canShutdown());
        killLink.setEnabled( link.canKill());
        activateLink.setEnabled( link.canActivate());
    }

    /**
     * Builds row 0 from a 12-character label, a 23-character time column, a 14-character status
     * column and the client URL when it is non-null. The last character of the formatted date is
     * dropped, and an orphaned link shows Readonly instead of its status.
     */
    protected String refreshIn()
    {
        StringBuffer sb;
        String time;
        Date since = routerClient.getStamp();

        if ( since == null ) time = "<<Not Connected>>";
        else {
            time = ServerLog.formatDate( since );
            time = time.substring( 0, time.length()-1 );}
        sb = (new StringBuffer( "Primary     " ));
        fill( sb, time, 23 );
        fill( sb, ( routerClient.isOrphaned() ?
                        "Readonly": status( getInStatus()) ),
                  14 );
        String url = routerClient.getClientUrl();
        if ( url != null )
            sb = sb.append( url );
        return sb.toString();
    }

  /**
   * Builds row 1 with the same columns as refreshIn, from routerServer and its server URL.
   */
  protected String refreshOut()
    {
        StringBuffer sb;
        String time;
        Date since = routerServer.getStamp();

        if ( since == null ) time = "<<Not Connected>>";
        else {
            time = ServerLog.formatDate( since );
            time = time.substring( 0, time.length()-1 );}

    sb = (new StringBuffer( "Secondary   " ));
        fill( sb, time, 23 );
        int status = getOutStatus();
        fill( sb, ( routerServer.isOrphaned() ?
                        "Readonly": status( status ) ),
                  14 );
        String url = routerServer.getServerUrl();
        if ( url != null )
            sb = sb.append( url );
        return sb.toString();
    }

    /**
     * Closes the router first, logging any error while the log is still open, then closes the log,
     * stops the timer and exits with status 0.
     */
    public void shutdown()
    {
        if ( router != null ) {

            try {
                router.close( true );

            } catch ( Throwable exc ) {
                if  (( log != null ) )
                    log.println( (new StringBuffer( "Shutdown error: ")).append( exc ).toString());
            }
        }
        if  (( log != null ) ) {
            log.println( "Arbiter Shutdown." );
            log.close();
        }
        timer.close();
        System.exit( 0 );
    }

    /**
     * Both gauges read their counts from routerClient only; the event itself is not used.
     */
    public void statisticsUpdate( RouterEvent evt )
    {
        int value = (int) routerClient.getCurrentSessions();

        if ( value != sessionCount )
            sessions.setValue( sessionCount = value );
        value = (int) routerClient.getCurrentTransactions();
        if ( value != transactionCount )
            transactions.setValue( transactionCount = value );
    }

    /**
     * Codes are the STATUS_ constants of RouterLink; 0, 4 and any other unlisted code show as
     * Unknown.
     */
    protected String status( int status )
    {
        String res;
        switch ( status ) {
        case RouterLink.STATUS_ACTIVE:
            res = "Active";
            break;
        case RouterLink.STATUS_STANDBY:
            res = "Standby";
            break;
        case RouterLink.STATUS_REPLICA:
            res = "Replica";
            break;
        case RouterLink.STATUS_SHUTDOWN:
            res = "Shutdown";
            break;
        case RouterLink.STATUS_ABORTED:
            res = "Aborted";
            break;
        default:
            res = "Unknown";
            break;
        }
        return res;
    }

    /**
     * Refreshes the buttons only when the changed link is the selected row. Link 0 rewrites row 0,
     * and any other link number rewrites row 1.
     */
    public void statusChange( RouterEvent evt )
    {
        RouterLink link = evt.getLink();
        Object obj = linkList.getSelected();

        if ( link.getLinkNo() == linkList.findObject( obj ))
            refreshButtons( obj );

        if ( link.getLinkNo() == 0) {
            inPrior = changeLine( refreshIn(), inPrior, 0 );

        } else  {
            outPrior = changeLine( refreshOut(), outPrior, 1 );
        }
    }

    public void textValueChanged( TextEvent evt )
    {
    }
}
