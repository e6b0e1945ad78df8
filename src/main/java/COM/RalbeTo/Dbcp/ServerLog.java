package COM.RalbeTo.Dbcp;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ServerLog -- writes one line per logged event.<br>
 *
 * A line begins with the date stamp, then the name, the numbers and the info text.
 * Nothing is written when the writer is null.
 */
public class ServerLog {

    protected PrintWriter out;

    public ServerLog( PrintWriter out ) {
        this.out = out;
    }

    /**
     * The stamp that begins a log line: 21 characters of date and time, then one separator.
     */
    public static String formatDate( Date date ) {
        return ( new SimpleDateFormat( "yy-MM-dd HH:mm:ss.SSS " )).format( date );
    }

    public void log(
        String name,
        long session,
        long transaction,
        long statement,
        int severity,
        int error,
        long rowcount,
        Object info
    ) {
        if ( out != null ) {
            out.println(( new StringBuffer( formatDate( new Date())))
                .append( name ).append( ' ' )
                .append( session ).append( ' ' )
                .append( transaction ).append( ' ' )
                .append( statement ).append( ' ' )
                .append( severity ).append( ' ' )
                .append( error ).append( ' ' )
                .append( rowcount )
                .append(( info != null ) ? " " + info : "" ).toString());
        }
    }

    /**
     * Logs like log and returns the error.
     */
    public int response(
        String name,
        long session,
        long transaction,
        long statement,
        int severity,
        int error,
        long rowcount,
        Object info
    ) {
        log( name, session, transaction, statement, severity, error, rowcount, info );
        return error;
    }
}
