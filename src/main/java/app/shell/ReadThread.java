/*
 * Polls a stream and splits it into length-prefixed packets, handing each complete packet to
 * Watch.onMessage. It stops when Watch.mReadThread no longer points at this instance, when the
 * stream ends, or when a read throws. The stream is closed afterwards in every case.
 */
package app.shell;

import android.util.Log;

import java.io.InputStream;

public final class ReadThread implements Runnable {
	public InputStream stream;

	@Override
	public final void run() {
		InputStream IS = this.stream;
		try {
			byte[] buf = new byte[4096];
			int size = 10;
			int rdPos = 0, rd = 0;

			while (Watch.mReadThread == this) {

				int avail = IS.available();

				if (avail <= 0) {
					// No data available
					try {
						Thread.sleep(30);
					} catch (InterruptedException ie) {
					}
					continue;
				}
				rd = size - rdPos;
				// Reads are capped at the bytes still missing from the current packet, so the next
				// packet's bytes stay in the stream.
				if (avail > rd) // Dont read other packets
					avail = rd;

				rd = IS.read(buf, rdPos, avail);
				if (rd < 0) {
					// EOS
					Log.i("shi3a", "Watch reading EOS");
					break;
				}

				rdPos += rd;
				if (rdPos < 10)
					continue;

				// The first three bytes are a little-endian length, plus 4 for the total packet
				// size. Example: bytes 06 00 00 give 10. A larger size grows buf to twice that
				// size.
				size = ((buf[0] & 0xFF) | (buf[1] & 0xFF) << 8 | (buf[2] & 0xFF) << 16) + 4;

				if (buf.length < size) {
					/// Grow buffer to support new larger packet
					byte[] tmp = new byte[size * 2];
					System.arraycopy(buf, 0, tmp, 0, rdPos);
					buf = tmp;
				}

				if (rdPos < size)
					continue;

				Watch.onMessage(buf);

				rdPos = 0;
				size = 10;
			}

		} catch (Exception e) {
			Log.e("shi3a", "Watch reading  failed: " + e);
		}

		try {
			IS.close();
		} catch (Exception e) {
			Log.e("shi3a", "mIS.close() failed: " + e);
		}
	}
}
