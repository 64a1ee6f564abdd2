package any.utils.DB2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The DB2 server on this system, read through DB2's command line, whose commands are found on PATH.
 */
public class DB2Server
{
    /**
     * An error message of DB2's command line, such as SQL1032N; a warning ends in W instead.
     */
    private static final Pattern ERROR = Pattern.compile("SQL\\d+N\\b");

    /**
     * Returns the instances that db2ilist lists, by instance name; an empty table when db2ilist
     * can't be run.
     */
    public Hashtable getAllInstances() throws DB2Exception
    {
        Hashtable instances = new Hashtable();
        String[] lines;
        try
        {
            // When db2ilist can't be started, start() throws IOException, which gives an empty
            // table. An SQL error line in its output still propagates as a DB2Exception.
            lines = run(null, "db2ilist");
        }
        catch (IOException e)
        {
            return instances;
        }
        for (String line : lines)
        {
            if (!line.trim().isEmpty())
            {
                // Each non-blank line is one trimmed instance name. A repeated name keeps the
                // last.
                instances.put(line.trim(), new DB2Instance(line.trim()));
            }
        }
        return instances;
    }

    /**
     * Runs a command with DB2INSTANCE set to the instance, when one is given, and returns the lines
     * it prints; throws a DB2Exception for the first error message among them.
     */
    static String[] run(String instance, String... command) throws IOException, DB2Exception
    {
        // Standard error is merged into the one stream that is read. Error messages printed there
        // are then caught, and a full error pipe can't block the process.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        if (instance != null)
        {
            // The environment starts as a copy of this process's environment, and only DB2INSTANCE
            // is replaced.
            builder.environment().put("DB2INSTANCE", instance);
        }
        Vector lines = new Vector();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(builder.start().getInputStream())))
        {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                // lookingAt only matches at the start of the trimmed line, so an SQL code quoted
                // mid-line is not an error. Warnings ending in W pass through as ordinary lines.
                // Reading stops at the first error.
                if (ERROR.matcher(line.trim()).lookingAt())
                {
                    throw new DB2Exception(line.trim());
                }
                lines.addElement(line);
            }
        }
        return (String[]) lines.toArray(new String[0]);
    }

    /**
     * Splits a "name = value" line of DB2's output at its first '=', both sides trimmed; null for
     * a line without one.
     */
    static String[] entry(String line)
    {
        int equals = line.indexOf('=');
        // "  Database name = SAMPLE" gives {"Database name", "SAMPLE"}. "a = b = c" gives {"a", "b
        // = c"}.
        return equals < 0 ? null : new String[] { line.substring(0, equals).trim(), line.substring(equals + 1).trim() };
    }
}
