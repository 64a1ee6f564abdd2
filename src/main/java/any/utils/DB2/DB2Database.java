package any.utils.DB2;

import java.io.IOException;

/**
 * A database of a DB2 instance.
 */
public class DB2Database
{
    private String instName;
    private String dbName;

    public DB2Database(String instName, String dbName)
    {
        this.instName = instName;
        this.dbName = dbName;
    }

    public String getDbName()
    {
        return dbName;
    }

    /**
     * Returns the "Path to log files" of the database configuration; null when it is blank.
     */
    public String getLogDirectory() throws DB2Exception, IOException
    {
        // An SQL error line in db2's output is thrown as a DB2Exception rather than being skipped.
        for (String line : DB2Server.run(instName, "db2", "get", "db", "cfg", "for", dbName))
        {
            String[] entry = DB2Server.entry(line);
            if (entry != null && entry[0].equals("Path to log files"))
            {
                // "Path to log files = /db2/log/" gives "/db2/log/". The first matching line wins.
                return entry[1].isEmpty() ? null : entry[1];
            }
        }
        return null;
    }
}
