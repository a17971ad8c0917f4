package app.channel;

/** A response carrying a file of the given length. */
public final class FileErrorEvent {
    public final int length;
    public final android.os.ParcelFileDescriptor descriptor;

    public FileErrorEvent(int length, android.os.ParcelFileDescriptor descriptor) {
        this.length = length;
        this.descriptor = descriptor;
    }
}
