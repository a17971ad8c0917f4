package app.channel;

/** A response carrying a file of the given length. */
public final class FileDataEvent {
    public final int length;
    public final android.os.ParcelFileDescriptor descriptor;

    public FileDataEvent(int length, android.os.ParcelFileDescriptor descriptor) {
        this.length = length;
        this.descriptor = descriptor;
    }
}
