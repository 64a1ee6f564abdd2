package unix.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Reads the attributes of a file on a UNIX system.
 */
public class UnixFile
{
    /**
     * Returns [0] the path, [1] text permissions such as drwxr-x---, [2] octal permissions such as
     * 750, [3] the owner's name and [4] the group's name; null when they can't be read.
     */
    public static Object[] getAttributes(File file)
    {
        PosixFileAttributes attributes;
        try
        {
            attributes = Files.readAttributes(file.toPath(), PosixFileAttributes.class);
        }
        catch (IOException | UnsupportedOperationException e)
        {
            // A file system without POSIX attributes throws UnsupportedOperationException. A
            // missing file gives IOException.
            return null;
        }
        int octal = 0;
        // PosixFilePermission runs from OWNER_READ to OTHERS_EXECUTE, the bits 0400 down to 0001.
        for (PosixFilePermission permission : attributes.permissions())
        {
            // OWNER_READ, ordinal 0, gives 0400, and GROUP_EXECUTE, ordinal 5, gives 0010.
            // rwxr-x--- sums to 0750.
            octal |= 0400 >> permission.ordinal();
        }
        return new Object[]
            {
                file.getPath(),
                (attributes.isDirectory() ? "d" : "-") + PosixFilePermissions.toString(attributes.permissions()),
                String.format("%03o", octal),
                attributes.owner().getName(),
                attributes.group().getName()
            };
    }
}
