package unix.any;

import java.util.ListResourceBundle;

/**
 * Message catalog for the DB2LogDirPermsV1 Collector class.
 */
public class DB2LogDirPermsV1Messages extends ListResourceBundle
{

    private static final String COPYRIGHT =

        "Acme Confidential " +
        "OCO Source Materials " +

        "5724-F82 " +

        "(C) Copyright Acme Corp. 2004, 2005 " +

        "The source code for this program is not published "+
        "or otherwise divested of its trade secrets, " +
        "irrespective of what has been deposited with the " +
        "U.S. Copyright Office.";

    /**
     * The name of this class.
     */
    public static final String CLASS_NAME = "unix.any.DB2LogDirPermsV1Messages";

    /**
     * The <B>description</B> tag is a constant value in the
     * message catalog that contains the description of the
     * collector.
     */
    public static final String description = "description";

    /**
     * Key constants match the tags passed to logMessage with COLLECTOR_MESSAGE_CATALOG; each key
     * is also the first word of its message text.
     */
    public static final String HCVUA0430W = "HCVUA0430W";
    public static final String HCVUA0431W = "HCVUA0431W";

    /**
     * Get the contents of the message catalog.  This is
     * required as this class is an extension of the
     * ListResourceBundle.
     *
     * @return A double dimensional array of values that
     * represents the contents of the message catalog for
     * the DB2LogDirPermsV1 collector. All messages are denoted in
     * the array with the same value: [tag,value] as seen on the example
     * below along with a description of how to interpret the tag.
     *
     * myMessageCatalog =
     * {
     *	   {
     *		"tag",                      Tag or property name. The message
     *									to be logged is found here.
     *		"Your message here."        This is the message the is returned
     *    								to the job log or main content area.
     *	   },
     * 	};
     */
    public Object[][] getContents()
    {
        // Returns the shared static array itself, not a copy.
        return contents_;
    }

    // The contents of the message catalog.
    private static final Object[][] contents_ =
    {
        {
            description, "Description: Returns all DB2 log directories, for each DB2 " +
            "instance on the client, with permission values that do not " +
            "belong to either the DB2 instance owner or the " +
            "SYSADM, SYSMAINT, or SYSCTRL group.\nDefault Parameters:\nParameter Name:\n" +
            "OWNER Default Value: Instance owner.\nGROUP_OWNER Default Value: System " +
            "group mapped with DB2 SYSADM, SYSMAINT, or SYSCTRL group."
        },
        {
          HCVUA0430W, "HCVUA0430W Log file {0} not specified for database {1} within instance {2}."
        },
        {
          HCVUA0431W, "HCVUA0431W The specified log file {0} does not exist for database {1} within instance {2}."
        }


    };
}
