/*
 * Scans each DB2 instance the server reports, reads the log directory of each of its local
 * databases, and reports directories whose owner, group or permissions for others fail a check.
 * executeV2 wraps internalExecute, which builds one result message. Its first data row is the
 * column-name header taken from getTables, and each later row is an 11-element record in
 * TABLE_DEFINITION order. Owner and group are compared with the OWNER and GROUP_OWNER parameter
 * values when any are given, otherwise with the instance name and the instance's system group map.
 * A DB2 error for one instance or database is logged and that item is skipped, while a directory
 * that does not exist still yields a row with FILE_EXISTS set to 0.
 */
package unix.any;

import any.common.CollectorException;
import any.common.Logger;
import any.utils.DB2.DB2Database;
import any.utils.DB2.DB2Exception;
import any.utils.DB2.DB2Instance;
import any.utils.DB2.DB2Server;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.File;
import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unix.utils.UnixFile;

/**
 * This class will be used to provide information about the DB2 log directories, for each DB2 instance on the client, with permission values that do not belong to either the DB2 instance owner or the SYSADM, SYSMAINT, or SYSCTRL group.
 */

public class DB2LogDirPermsV1 extends CollectorV2
{
    /**
     * Release number handed to the collector framework through getReleaseNumber.
     */
    private static final int RELEASE = 5;
    /**
     * One table name per result table; getTables and internalExecute index TABLE_DEFINITION and
     * the message array with the same position i, so both arrays must keep the same length.
     */
    private static final String[] TABLENAME = new String[]
        {
            "UNIX_DB2_LOG_DIR_PERMS_V1"
        };
    /**
     * Same text as the description entry of the message catalog, but with a space after each
     * newline.
     */
    private static final String DESCRIPTION = "Description: Returns all DB2 log directories, for each DB2 " +
                                              "instance on the client, with permission values that do not " +
                                              "belong to either the DB2 instance owner or the " +
                                              "SYSADM, SYSMAINT, or SYSCTRL group.\n" +
                                              " Default Parameters: \n Parameter Name: \n  OWNER Default Value:" +
                                              " Instance owner. \n GROUP_OWNER Default Value: System group mapped with DB2 SYSADM, " +
                                              "SYSMAINT, or SYSCTRL group.";
    /**
     * Position matters: internalExecute reads PARAMETERS[0] as the allowed owners and
     * PARAMETERS[1] as the allowed groups.
     */
    private static final String[] PARAMETERS = new String[]
        {
            "OWNER",
            "GROUP_OWNER"
        };

    /**
     * Column order is the record layout used in internalExecute: record[0] is INSTANCE_NAME
     * through record[10] FILE_EXISTS, so inserting a column shifts every hard-coded record index.
     * The SMALLINT flag columns hold the TRUE/FALSE shorts below.
     */
    private static final CollectorTable.Column[][] 	TABLE_DEFINITION =
    {
        {
            new CollectorTable.Column("INSTANCE_NAME", Types.VARCHAR, 20),
            new CollectorTable.Column("DATABASE_NAME", Types.VARCHAR, 20),
            new CollectorTable.Column("DIRECTORY", Types.VARCHAR, 256),
            new CollectorTable.Column("TEXT_PERMISSIONS", Types.VARCHAR, 11),
            new CollectorTable.Column("OCTAL_PERMISSIONS", Types.VARCHAR, 4),
            new CollectorTable.Column("IS_PERMISSIONS_VIOLATION", Types.SMALLINT, 0),
            new CollectorTable.Column("OWNER", Types.VARCHAR, 32),
            new CollectorTable.Column("IS_OWNER_VIOLATION", Types.SMALLINT, 0),
            new CollectorTable.Column("GROUP", Types.VARCHAR, 32),
            new CollectorTable.Column("IS_GROUP_VIOLATION", Types.SMALLINT, 0),
            new CollectorTable.Column("FILE_EXISTS", Types.SMALLINT, 0)
        }
    };


    /**
     * OS names returned by getCompatibleOS.
     */
    private static final String[] COMPATIBLE_OS = new String[]
        {
            "LINUX",
            "AIX",
            "SUNOS",
            "HP-UX"
        };
    /**
     * Built from the runtime class, so for this class the catalog name below resolves to
     * unix.any.DB2LogDirPermsV1Messages, the bundle that holds HCVUA0430W and HCVUA0431W.
     */
    private final String COLLECTOR_NAME = this.getClass().getName();
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";
    private static final String EXECUTE_METHOD_NAME = "executeV2()";

    /**
     * Flag values stored in the IS_*_VIOLATION and FILE_EXISTS columns.
     */
    private static final short FALSE = 0;
    private static final short TRUE = 1;

    /**
     * Set to also write to stdout at the start of executeV2.
     */
    private Logger log = new Logger(this);

    public String[] getCompatibleOS()
    {
        return COMPATIBLE_OS;
    }

    /**
     * Builds a new table per call from TABLENAME and TABLE_DEFINITION; internalExecute relies on
     * it for the header row and the record width.
     */
    public CollectorTable[] getTables()
    {
        CollectorTable[] tables = new CollectorTable[TABLENAME.length];

        for (int i = 0; i < TABLENAME.length; i++)
        {
            tables[i] = new CollectorTable(TABLENAME[i]);

            for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
            {
                tables[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }

        return tables;
    }

    public int getReleaseNumber()
    {
        return RELEASE;
    }
    public String getDescription()
    {
        return DESCRIPTION;
    }

    /**
     * Returns a new Vector each call, in PARAMETERS order, so callers may change it freely.
     */
    public Vector getParameters()
    {
        Vector param = new Vector();
        param.addAll(Arrays.asList(PARAMETERS));

        return param;
    }

    /**
     * Entry point called by the framework. A CollectorException yields its own error messages, and
     * any other exception is traced and turned into error messages. Results are logged only on the
     * normal path.
     */
    public Message[] executeV2()
    {
        Message[] msg = null;

        log.setAppendToStdout(true);

        log.logCollectorEntryInformation();

        try
        {
            msg = internalExecute();
        }
        catch (CollectorException ce)
        {
            // Returns before logResultMessages, so error results are never passed to the result
            // log.
            return ce.getErrorMessages(this);
        }
        catch (Exception ex)
        {
            this.stackTrace(ex, this, EXECUTE_METHOD_NAME);
            this.exit(this, EXECUTE_METHOD_NAME);
            return (CollectorException.createErrorMessagesFromException(this, ex));
        }
        log.logResultMessages(msg);

        return msg;
    }

    /**
     * Fills msg[0] with one header row of column names, then adds one record per offending or
     * missing log directory. Any exception reaching the outer catches returns a single error
     * message instead, dropping rows gathered so far.
     */
    public Message[] internalExecute() throws CollectorException
    {
        this.entry(this, EXECUTE_METHOD_NAME);
        Message msg[] = new Message[TABLENAME.length];
        Vector tableCols[] = new Vector[TABLENAME.length];
        CollectorTable[] tables = this.getTables();
        for (int i  = 0; i < TABLENAME.length; i++)
        {
            msg[i] = new Message(TABLENAME[i]);
            tableCols[i] = tables[i].getColumns();
            String columns[] = new String[tableCols[i].size()];
            for (int j = 0; j < tableCols[i].size(); j++)
            {
                columns[j] = ((CollectorTable.Column)tableCols[i].elementAt(j)).getName();
            }
            msg[i].getDataVector().addElement(columns);

        }

        try
        {
            //Get parameter values for "owner" and "group"
            Vector owner = this.getParameterValues(PARAMETERS[0]);
            // Each Vector lists the allowed values. An empty Vector after RemoveNulls means the
            // matching default rule applies below.
            Vector groupOwner = this.getParameterValues(PARAMETERS[1]);

            // Cleaned first so a blank-only parameter counts as not given and falls back to the
            // instance-based checks.
            RemoveNulls(owner);
            RemoveNulls(groupOwner);

            //Get an instance of the DB2Server object
            DB2Server dbserver = new DB2Server();

            //Get all the DB2 instances on the system
            Hashtable instances = dbserver.getAllInstances();

            //Check if there are any DB2 instances on the system
            if(instances!=null && !instances.isEmpty())
            {
                String instName;
                Hashtable databases, groups;

                //Database name
                String dbname;

                //Canonical path of the log directory
                File logfile;

                //Attributes of the log directory
                Object perms[];

                //Boolean to check if there is any violation of the security check
                boolean isViolation;

                // Counts only violation records; rows for missing directories do not raise it.
                int warnCount = 0;
                // Hashtable order is unspecified, so instances, and the rows they produce, come
                // out in no fixed order.
                Enumeration e = instances.elements();
                DB2Instance instance;

                log.debug("Number of instances =  " + instances.size());
                // Each instance is handled on its own; a DB2 failure skips just that instance.
                while(e.hasMoreElements())
                {
                    instance = (DB2Instance)e.nextElement();

                    //Get instance name
                    instName = instance.getInstName();

                    try
                    {
                        log.debug("Retrieving system groups for DB2 instance: " + instName);
                        // Values of this map, upper-cased, are the accepted group names when
                        // GROUP_OWNER is not given.
                        groups = instance.getSystemGroups();

                        log.debug("Retrieving all DB2 databases for instance: " + instName);

                        //Get all local instance databases
                        databases = instance.getDatabasesByLocation("LOCAL");

                    }
                    catch (DB2Exception dbe)
                    {
                        this.stackTrace(dbe, this, EXECUTE_METHOD_NAME);
                        this.logMessage("HCVHC0204W", COMMON_MESSAGE_CATALOG, "An error occurred while executing the db2 command on the {0} instance. SQLCODE: {1},  SQLSTATE: {2}.", new Object[]{instName, dbe.getSQLCode(), dbe.getSQLState()});
                        // Skips the instance so the remaining instances are still checked; groups
                        // and databases keep values from an earlier pass but are not read on this
                        // path.
                        continue;
                    }

                    log.debug("\tInstance name = " + instName);
                    log.debug("\tNumber of databases = " + (databases != null ? databases.size() : 0));

                    // A null or empty database map only logs HCVHC0201W and adds no rows.
                    if(databases != null && !databases.isEmpty())
                    {
                        DB2Database database;
                        Enumeration eDB = databases.elements();

                        while(eDB.hasMoreElements())
                        {
                            //Get a DB2 database object
                            database = (DB2Database)eDB.nextElement();

                            dbname = database.getDbName();
                            String logDirectory;
                            try
                            {
                                log.debug("Retrieving log directory for the DB2 database: " + dbname);

                                //Get the log directory
                                logDirectory = database.getLogDirectory();

                                log.debug("Retrieved log directory is: " + logDirectory);
                            }
                            catch (DB2Exception dbe) //Continue on to the next database
                            {
                                this.stackTrace(dbe, this, EXECUTE_METHOD_NAME);
                                this.logMessage("HCVHC0205W", COMMON_MESSAGE_CATALOG, "An error occurred while executing db2 command on the {0} database. The database belongs to {1} instance. SQLCODE: {2},  SQLSTATE: {3}.", new Object[]{dbname, instName, dbe.getSQLCode(), dbe.getSQLState()});
                                // Skips only this database; the rest of the instance's databases
                                // are still processed.
                                continue;
                            }

                            log.debug("\t\tdbname = " + dbname);
                            log.debug("\t\tlog directory is = " + logDirectory);

                            // A null directory adds no row and only logs HCVUA0430W, with the null
                            // shown as {0}.
                            if (logDirectory != null)
                            {
                                //Log directory
                                logfile = new File(logDirectory);
                                // Resolves symbolic links and relative parts before the existence
                                // and attribute checks. An IOException here is not caught per
                                // database, so it ends the whole run through the generic Exception
                                // handler.
                                logfile = logfile.getCanonicalFile();
                                // Existing directories are checked for violations, while missing
                                // ones get a FILE_EXISTS=0 row.
                                if (logfile.exists())
                                {
                                    // Attribute array read by position: [1] text permissions, [2]
                                    // octal permissions, [3] owner name, [4] group name, as copied
                                    // into the record below. A null result adds no row and logs
                                    // nothing.
                                    perms = UnixFile.getAttributes(logfile);

                                    if(perms != null)
                                    {
                                        isViolation = false;
                                        boolean isOwnerViolation = false;
                                        boolean isGroupViolation = false;
                                        boolean isOctalPermViolation = false;

                                        //Check condition for file's owner
                                        if(!owner.isEmpty())
                                        {
                                            //If file owner is not one of those specified in parameter
                                            if(!owner.contains(perms[3]))
                                            {
                                                isViolation = true;
                                                isOwnerViolation = true;
                                                log.warn("Violation because of the following reason: Directory owner is not the user specified by OWNER parameter.");
                                            }
                                        }
                                        else //If parameter value is not specified
                                        {
                                            //If DB2 instance owner if not the file owner
                                            if (!instName.equalsIgnoreCase((String) perms[3]))
                                            {
                                                isViolation = true;
                                                isOwnerViolation = true;
                                                log.warn("Violation because of the following reason: Directory owner is not the instance owner.");
                                            }
                                        }

                                        //Check condition for file's group owner
                                        if(!groupOwner.isEmpty())
                                        {
                                            //If file group is not one of those specified in parameter
                                            if(!groupOwner.contains(perms[4]))
                                            {
                                                isViolation = true;
                                                isGroupViolation = true;
                                                log.warn("Violation because of the following reason: Directory group owner is not the group specified by GROUP_OWNER parameter.");
                                            }
                                        }
                                        else //If no parameter value is specified
                                        {
                                            //Check for valid groups
                                            if (groups!=null && !groups.isEmpty())
                                            {
                                                // The group is upper-cased before lookup, so for
                                                // example group db2adm matches a map value DB2ADM.
                                                // If the map is null or empty and no GROUP_OWNER is
                                                // given, no group violation is raised at all.
                                                if (!groups.containsValue(((String) perms[4]).toUpperCase()))
                                                {
                                                    isViolation = true;
                                                    isGroupViolation = true;
                                                    log.warn("Violation because of the following reason: Directory group owner does not map to any of the 3 DB2 groups namely SYSADM, SYSMAINT, or SYSCTRL.");
                                                }
                                            }
                                        }

                                        //Get octal permissions for the file and check to see if the value ends in 0.
                                        //If the value does not end in 0, there is a violation since others must have no permissions.
                                        if (!perms[2].toString().endsWith("0"))
                                        {
                                            // The last octal digit is the permission for others.
                                            // For example, 750 passes, while 755 or 751 lands
                                            // here. Unlike the owner and group cases this is
                                            // logged at debug level, not as a warning.
                                            isViolation = true;
                                            isOctalPermViolation = true;
                                            log.debug("Violation because of the following reason: Directory permissions granted to others.");
                                        }

                                        if (isViolation)
                                        {
                                            warnCount++;
                                            // Sized from the table's columns, 11 slots, matching
                                            // the header row written at the start.
                                            Object[] record = new Object[tableCols[0].size()];

                                            //INSTANCE_NAME
                                            record[0] = instName;

                                            //DATABASE_NAME
                                            record[1] = dbname;

                                            //DIRECTORY
                                            record[2] = logDirectory;

                                            //TEXT_PERMISSIONS
                                            record[3] = perms[1];

                                            //OCTAL_PERMISSIONS
                                            record[4] = perms[2];

                                            //IS_PERMISSIONS_VIOLATION
                                            record[5] = (isOctalPermViolation ? new Short(TRUE) : new Short(FALSE));

                                            //OWNER
                                            record[6] = perms[3];

                                            //IS_OWNER_VIOLATION
                                            record[7] = (isOwnerViolation ? (new Short(TRUE)) : (new Short(FALSE)));

                                            //GROUP
                                            record[8] = perms[4];

                                            //IS_GROUP_VIOLATION
                                            record[9] = (isGroupViolation ? new Short(TRUE) : new Short(FALSE));

                                            //FILE_EXISTS
                                            record[10] = new Short(TRUE);

                                            //Add the above record to the results message
                                            msg[0].getDataVector().addElement(record);
                                        }//End if(isViolation)
                                    }//End if(perms != null)
                                }
                                else //Generate warning if no log file specified is found
                                {
                                    // Uses the collector's own catalog, not the common one.
                                    this.logMessage("HCVUA0431W", COLLECTOR_MESSAGE_CATALOG, "The specified log file {0} does not exist for database {1} within instance {2}.", new Object[] { logDirectory, dbname, instName });
                                    // Only slots 0 to 2 and 10 are set, so every permission,
                                    // owner, group and violation column stays null in this row.
                                    Object[] record = new Object[tableCols[0].size()];
                                    record[0] = instName;
                                    record[1] = dbname;
                                    record[2] = logDirectory;
                                    /*Generate all null values for all columns except Instance_Name, Database_Name, Directory, whose
                                    values have been determined, and generate an appropriate warning message.*/
                                    record[10] = new Short(FALSE);
                                    // Added without raising warnCount, so a run whose only rows
                                    // are missing directories still logs HCVHC0202W below.
                                    msg[0].getDataVector().addElement(record);
                                }
                            }
                            else //Generate warning if no log file is found for database
                            {
                                // No record is added for a database without a log directory; only
                                // the warning appears.
                                this.logMessage("HCVUA0430W", COLLECTOR_MESSAGE_CATALOG, "Log file {0} not specified for database {1} within instance {2}.", new Object[] { logDirectory, dbname, instName });
                            }

                        }//End while(eDB.hasMoreElements())
                    }
                    else //If no local databases are found for the instance
                    {
                        //Generate warning message.
                        this.logMessage("HCVHC0201W", COMMON_MESSAGE_CATALOG, "No local database is configured for DB2 instance {0}.", new Object[]{instName});
                    }

                }//End while(e.hasMoreElements())
                // Only reached when at least one instance existed, whether or not any databases
                // were read.
                if (warnCount==0)
                {
                    this.logMessage("HCVHC0202W", COMMON_MESSAGE_CATALOG, "No record was found that violates the security check for the collector {0}.", new Object[]{COLLECTOR_NAME});
                }
            }
            else //If there are no DB2 instances on the system
            {
                // The result then holds just the header row.
                this.logMessage("HCVHC0200W", COMMON_MESSAGE_CATALOG, "No DB2 instance is configured on the client system.");
            }

        }
        //Catch any localized exceptions
        catch (com.ibm.jac.LocalizedException le)
        {
            this.stackTrace(le, this, EXECUTE_METHOD_NAME);
            // Replaces the whole result, header and rows alike, with this one error message.
            return new Message[]{this.errorMessage(le)};
        }

        //Catch all unhandled exceptions
        catch (java.lang.Exception e)
        {
            this.stackTrace(e, this, EXECUTE_METHOD_NAME);
            // Reports only the exception class name; the stack trace above carries the details.
            return new Message[]{this.errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.", new Object[]{COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
        }
        finally
        {
            // Runs on every path, including both early returns from the catches above.
            this.exit(this, EXECUTE_METHOD_NAME);
        }
        // msg[0] holds the header row followed by any violation and missing-directory records.
        return msg;
    }

    /**
     * This method removes null and empty values from the specified Vector
     */
    private void RemoveNulls(Vector v)
    {
        // The loop bound is re-read each pass, because removal shortens the Vector.
        for (int i=0; i < v.size(); i++)
        {
            // Elements are cast to String, and a value that trims to empty counts as missing, for
            // example "  ".
            if (v.elementAt(i)==null || ((String)v.elementAt(i)).trim().equals(""))
            {
                // Later elements shift down one place after the removal.
                v.remove(i);
                // Steps back so the element just shifted into slot i is tested too. For example,
                // ["a", "", " ", "b"] removes slots 1 and then 1 again, leaving ["a", "b"].
                i--;
            }
        }
    }
}
