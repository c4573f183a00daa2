package app.io;

import java.io.File;
import java.io.IOException;

/**
 * An I/O exception about a file, with an optional second file and detail.
 * The message reads {@code source -> target: detail}.
 */
public class FileTransferException extends IOException {

    /**
     * This must be static because it runs before the superclass constructor. The source must be
     * non-null, since its toString is called unconditionally.
     */
    private static String buildMessage(
            File source,
            File target,
            String detail)
    {
        StringBuilder sb = new StringBuilder(source.toString());
        // For example, "a.txt", "b.txt" and "exists" give "a.txt -> b.txt: exists". With a null
        // target this becomes "a.txt: exists", and with both null just "a.txt".
        if (target != null) {
            sb.append(" -> " + target);
        }
        if (detail != null) {
            sb.append(": " + detail);
        }
        return sb.toString();
    }

    /**
     * Constructor.
     * @param source The file the error is about.
     * @param target A second file involved. May be {@code null}.
     * @param detail Error message detail. May be {@code null}.
     */
    public FileTransferException(
            File source,
            File target,
            String detail)
    {
        super(buildMessage(source, target, detail));
    }

}
