package any.utils.DB2;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A DB2 instance, read through DB2's command line with DB2INSTANCE set to its name.
 */
public class DB2Instance
{
    private static final String[] SYSTEM_GROUPS = new String[]
        {
            "SYSADM_GROUP",
            "SYSCTRL_GROUP",
            "SYSMAINT_GROUP"
        };

    private String instName;

    public DB2Instance(String instName)
    {
        this.instName = instName;
    }

    public String getInstName()
    {
        return instName;
    }

    /**
     * Returns the SYSADM_GROUP, SYSCTRL_GROUP and SYSMAINT_GROUP of the database manager
     * configuration, each as its upper-cased group name; blank ones are left out.
     */
    public Hashtable getSystemGroups() throws DB2Exception, IOException
    {
        Hashtable groups = new Hashtable();
        for (String line : DB2Server.run(instName, "db2", "get", "dbm", "cfg"))
        {
            String[] entry = DB2Server.entry(line);
            // Lines without '=' and blank values are skipped.
            for (int i = 0; entry != null && !entry[1].isEmpty() && i < SYSTEM_GROUPS.length; i++)
            {
                // "SYSADM group name (SYSADM_GROUP) = db2iadm1" gives SYSADM_GROUP -> DB2IADM1. A
                // later matching line replaces an earlier one.
                if (entry[0].endsWith("(" + SYSTEM_GROUPS[i] + ")"))
                {
                    groups.put(SYSTEM_GROUPS[i], entry[1].toUpperCase());
                }
            }
        }
        return groups;
    }

    /**
     * Returns the databases of the instance's directory at the location, by database name;
     * "LOCAL" takes the entries whose directory entry type is Indirect.
     */
    public Hashtable getDatabasesByLocation(String location) throws DB2Exception, IOException
    {
        Hashtable databases = new Hashtable();
        // Any other location is compared as given with the entry type, ignoring case, such as
        // "Remote".
        String type = "LOCAL".equalsIgnoreCase(location) ? "Indirect" : location;
        String dbName = null;
        for (String line : DB2Server.run(instName, "db2", "list", "db", "directory"))
        {
            String[] entry = DB2Server.entry(line);
            if (entry != null && entry[0].equals("Database name"))
            {
                // Each entry's name line must come before its type line, because the latest name
                // seen is the one stored. A type line before any name would put a null key, and
                // Hashtable rejects that with a NullPointerException.
                dbName = entry[1];
            }
            else if (entry != null && entry[0].equals("Directory entry type") && entry[1].equalsIgnoreCase(type))
            {
                databases.put(dbName, new DB2Database(instName, dbName));
            }
        }
        return databases;
    }
}
