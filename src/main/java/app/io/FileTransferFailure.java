package app.io;

import java.io.File;

/**
 * A {@link FileTransferException} with the same message format.
 */
public final class FileTransferFailure extends FileTransferException {

    /**
     * Constructor.
     * @param source The file the error is about.
     * @param target A second file involved. May be {@code null}.
     * @param detail Error message detail. May be {@code null}.
     * @param mode Does not change the message.
     */
    public FileTransferFailure(
            File source,
            File target,
            String detail,
            int mode)
    {
        // The mode argument is dropped, so the message is built exactly as in the base class.
        super(source, target, detail);
    }

}
