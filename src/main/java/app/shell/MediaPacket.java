package app.shell;

/**
 * One media sample: data bytes, a byte count and a timestamp in microseconds.
 */
public final class MediaPacket {
	public byte[] data;
	public int size;
	public long timestampUs;
};
