package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

/**
 * Writes a collector's log lines, each with its level and the collector's class name.
 */
public class Logger
{
    private CollectorV2 collector;

    /**
     * Lines go to standard output when set, else to standard error.
     */
    private boolean appendToStdout = false;

    public Logger(CollectorV2 collector)
    {
        this.collector = collector;
    }

    public void setAppendToStdout(boolean appendToStdout)
    {
        this.appendToStdout = appendToStdout;
    }

    public void debug(String text)
    {
        write("DEBUG", text);
    }

    public void warn(String text)
    {
        write("WARN", text);
    }

    /**
     * Logs the collector's class name and release, and the OS name and version.
     */
    public void logCollectorEntryInformation()
    {
        debug("Collector " + collector.getClass().getName() + " release " + collector.getReleaseNumber() +
              " on " + System.getProperty("os.name") + " " + System.getProperty("os.version"));
    }

    /**
     * Logs each message's name and number of rows.
     */
    public void logResultMessages(Message[] messages)
    {
        for (int i = 0; i < messages.length; i++)
        {
            // The count is the size of the data vector, so it includes a header row when the
            // message has one.
            debug("Message " + messages[i].getName() + ": " + messages[i].getDataVector().size() + " rows");
        }
    }

    /**
     * Every level is written, with no filtering. A line reads like "WARN any.x.Collector: text".
     * Standard error is used unless setAppendToStdout(true) was called.
     */
    private void write(String level, String text)
    {
        (appendToStdout ? System.out : System.err).println(level + " " + collector.getClass().getName() + ": " + text);
    }
}
