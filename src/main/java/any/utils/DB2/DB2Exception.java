package any.utils.DB2;

import any.common.CollectorException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An error message of DB2's command line, such as
 * "SQL1032N  No start database manager command was issued.  SQLSTATE=57019".
 */
public class DB2Exception extends CollectorException
{
    private static final Pattern SQLSTATE = Pattern.compile("SQLSTATE=(\\w+)");

    private int sqlCode;
    private String sqlState;

    /**
     * Takes the message's tag (SQL1032N), its text, the negative SQL code and the SQLSTATE.
     */
    public DB2Exception(String line)
    {
        this(line.split("\\s+")[0], line);
    }

    private DB2Exception(String tag, String line)
    {
        // The default text is the line without its tag, so the tag is not repeated. No catalog is
        // given.
        super(tag, null, line.substring(tag.length()).trim(), null);
        // SQL1032N gives -1032, the digits between "SQL" and the last letter, negated. With no
        // digits there, parseInt throws NumberFormatException.
        sqlCode = -Integer.parseInt(tag.substring(3, tag.length() - 1));
        Matcher state = SQLSTATE.matcher(line);
        // This is null when the line has no SQLSTATE=.
        sqlState = state.find() ? state.group(1) : null;
    }

    public int getSQLCode()
    {
        return sqlCode;
    }

    public String getSQLState()
    {
        return sqlState;
    }
}
