/*
 * Tests DB2LogDirPermsV1 end to end. Each test writes catalog files under the folder that DB2STUB
 * names: one folder per instance, holding a dbm.cfg with SYSADM_GROUP and a .db file per database
 * with LOGPATH and, where given, TYPE. It makes log directories under target/db2logs with fixed
 * permissions, runs executeV2() and compares the data rows as a set, so row order doesn't matter.
 * setUp captures standard output so that tests can search the printed warnings.
 */
package unix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the collector through executeV2() against a catalog of the DB2 stand-in, written under
 * DB2STUB, and log directories made under target/ with chosen permissions.
 */
public class DB2LogDirPermsV1Test
{
    /**
     * Read at class load; without DB2STUB set, new File(null) throws NullPointerException and no
     * test can start.
     */
    private static final File CATALOG = new File(System.getenv("DB2STUB"));
    /**
     * Absolute, so the LOGPATH values written to the catalog are the same strings that the
     * expected rows hold.
     */
    private static final File LOGS = new File("target/db2logs").getAbsoluteFile();
    /**
     * Names one instance and, as creator of every log directory, is the expected OWNER in every
     * row.
     */
    private static final String USER = System.getProperty("user.name");
    /**
     * The flag columns are compared as Short, so expected rows must use Short, not Integer, for
     * List equality to hold.
     */
    private static final Short NO = Short.valueOf((short) 0);
    private static final Short YES = Short.valueOf((short) 1);
    private static final List<Object> HEADER = Arrays.asList((Object) "INSTANCE_NAME", "DATABASE_NAME", "DIRECTORY",
        "TEXT_PERMISSIONS", "OCTAL_PERMISSIONS", "IS_PERMISSIONS_VIOLATION", "OWNER", "IS_OWNER_VIOLATION", "GROUP",
        "IS_GROUP_VIOLATION", "FILE_EXISTS");

    /**
     * Saved before setUp replaces System.out, so tearDown can restore it.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private String group;

    @Before
    public void setUp() throws IOException
    {
        // Cleared first so that leftovers from an earlier run add no rows and don't make
        // createDirectory fail on an existing name.
        delete(CATALOG);
        delete(LOGS);
        CATALOG.mkdirs();
        LOGS.mkdirs();
        // Taken from LOGS itself; the expected rows use it as the group of each log directory made
        // inside it.
        group = Files.readAttributes(LOGS.toPath(), PosixFileAttributes.class).group().getName();
        // Autoflush, so anything printed during executeV2() is already in output when the
        // assertions read it.
        System.setOut(new PrintStream(output, true));
    }

    @After
    public void tearDown()
    {
        System.setOut(stdout);
    }

    @Test
    public void defaultRulesReportOwnerGroupAndPermissionViolations() throws IOException
    {
        write(USER + "/dbm.cfg", "SYSADM_GROUP=" + group);
        // CLEAN has 750 permissions, owner USER and the SYSADM group, and the expected set holds
        // no row for it.
        write(USER + "/CLEAN.db", "LOGPATH=" + logDirectory("clean", "rwxr-x---"));
        String open = logDirectory("open", "rwxr-xr-x");
        write(USER + "/OPEN.db", "LOGPATH=" + open);
        String gone = new File(LOGS, "gone").getPath();
        write(USER + "/GONE.db", "LOGPATH=" + gone);
        // FAR points at the same open directory but is Remote, and no row is expected for it.
        write(USER + "/FAR.db", "TYPE=Remote", "LOGPATH=" + open);
        // db2inst1 gets a SYSADM group other than the test's. MAIN is owned by USER there, so both
        // owner and group are expected to be violations, though 750 is not.
        write("db2inst1/dbm.cfg", "SYSADM_GROUP=db2iadm1");
        String foreign = logDirectory("foreign", "rwxr-x---");
        write("db2inst1/MAIN.db", "LOGPATH=" + foreign);

        // GONE's expected row holds its path and FILE_EXISTS 0, with null in every attribute
        // column.
        assertEquals(rows(
            row(USER, "OPEN", open, "drwxr-xr-x", "755", YES, USER, NO, group, NO, YES),
            row(USER, "GONE", gone, null, null, null, null, null, null, null, NO),
            row("db2inst1", "MAIN", foreign, "drwxr-x---", "750", NO, USER, YES, group, YES, YES)),
            run(new DB2LogDirPermsV1()));
        assertTrue(output.toString().contains("HCVUA0431W The specified log file " + gone +
            " does not exist for database GONE within instance " + USER + "."));
    }

    @Test
    public void ownerAndGroupOwnerParametersReplaceTheDefaults() throws IOException
    {
        write("db2inst1/dbm.cfg", "SYSADM_GROUP=" + group);
        String main = logDirectory("main", "rwxr-x---");
        write("db2inst1/MAIN.db", "LOGPATH=" + main);
        DB2LogDirPermsV1 collector = new DB2LogDirPermsV1();
        // With USER among the listed owners, MAIN's owner is expected to pass under db2inst1,
        // unlike in the first test.
        collector.setParameterValues("OWNER", new Vector(Arrays.asList(" ", "nobody", USER)));
        // Only db2iadm1 is listed, so the group is expected to be a violation even though it is
        // db2inst1's SYSADM_GROUP.
        collector.setParameterValues("GROUP_OWNER", new Vector(Arrays.asList("", "db2iadm1")));

        assertEquals(rows(row("db2inst1", "MAIN", main, "drwxr-x---", "750", NO, USER, NO, group, YES, YES)),
            run(collector));
    }

    @Test
    public void stoppedInstanceNoLogPathAndEmptyCatalogGiveWarnings() throws IOException
    {
        // An instance folder with no dbm.cfg; the expected warning shows the collector reporting
        // it and still returning rows for the other instance.
        new File(CATALOG, "db2inst2").mkdirs();
        write(USER + "/dbm.cfg", "SYSADM_GROUP=" + group);
        String open = logDirectory("open", "rwxr-xr-x");
        write(USER + "/OPEN.db", "LOGPATH=" + open);
        // A .db file with no lines, so no LOGPATH and no expected row.
        write(USER + "/NOLOG.db");

        assertEquals(rows(row(USER, "OPEN", open, "drwxr-xr-x", "755", YES, USER, NO, group, NO, YES)),
            run(new DB2LogDirPermsV1()));
        assertTrue(output.toString().contains("HCVHC0204W An error occurred while executing the db2 command on " +
            "the db2inst2 instance. SQLCODE: -1032,  SQLSTATE: 57019."));

        // With no instance left, only the header remains and an HCVHC0200W warning is expected.
        delete(CATALOG);
        CATALOG.mkdirs();
        assertEquals(rows(), run(new DB2LogDirPermsV1()));
        assertTrue(output.toString().contains("HCVHC0200W"));
    }

    /**
     * Runs the collector and returns its one table's rows after the header row, which it checks.
     */
    private static Set<List<Object>> run(DB2LogDirPermsV1 collector)
    {
        Message[] messages = collector.executeV2();
        assertEquals(1, messages.length);
        Vector data = messages[0].getDataVector();
        // Row 0 is the header; data rows start at index 1.
        assertEquals(HEADER, Arrays.asList((Object[]) data.elementAt(0)));
        Set<List<Object>> rows = new HashSet<>();
        for (int i = 1; i < data.size(); i++)
        {
            rows.add(Arrays.asList((Object[]) data.elementAt(i)));
        }
        // A set drops duplicates, so this check catches a row reported twice.
        assertEquals(data.size() - 1, rows.size());
        return rows;
    }

    @SafeVarargs
    private static Set<List<Object>> rows(List<Object>... rows)
    {
        return new HashSet<>(Arrays.asList(rows));
    }

    private static List<Object> row(Object... values)
    {
        return Arrays.asList(values);
    }

    /**
     * Writes a file of the catalog, such as "db2inst1/dbm.cfg", with the lines given.
     */
    private static void write(String path, String... lines) throws IOException
    {
        File file = new File(CATALOG, path);
        // Makes the instance folder on first use.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines));
    }

    /**
     * Makes a log directory with the permissions given, such as "rwxr-x---", and returns its path.
     */
    private static String logDirectory(String name, String permissions) throws IOException
    {
        Path directory = Files.createDirectory(new File(LOGS, name).toPath());
        // Set explicitly so the result doesn't depend on the umask applied by createDirectory.
        Files.setPosixFilePermissions(directory, PosixFilePermissions.fromString(permissions));
        return directory.toString();
    }

    private static void delete(File root) throws IOException
    {
        if (root.exists())
        {
            try (Stream<Path> paths = Files.walk(root.toPath()))
            {
                // Reverse order visits children before their parents, so each directory is empty
                // when its turn comes; the result of File.delete is not checked.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }
}
