package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

/**
 * An exception that a collector reports as its own error messages.
 */
public class CollectorException extends LocalizedException
{
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

    public CollectorException(String tag, String catalog, String defaultText, Object[] args)
    {
        super(tag, catalog, defaultText, args);
    }

    /**
     * Returns the collector's error message for this exception.
     */
    public Message[] getErrorMessages(CollectorV2 collector)
    {
        return new Message[] { collector.errorMessage(this) };
    }

    /**
     * Returns one error message that names the class of the exception.
     */
    public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception exception)
    {
        // Only the class names of the collector and of the exception fill {0} and {1}. The
        // exception's own message is not part of the reported text.
        return new Message[] { collector.errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
            "The {0} collector encountered an exception. The following exception was not handled: {1}.",
            new Object[] { collector.getClass().getName(), exception.getClass().getName() }) };
    }
}
