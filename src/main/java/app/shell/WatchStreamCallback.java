/*
 * Receives the opened watch streams. Kind 0 wraps the input stream in a new ReadThread, and any
 * other kind stores the output stream. Whichever callback finds the other stream already set calls
 * Watch.onConnected(true) and starts the reader.
 */
package app.shell;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.InputStream;
import java.io.OutputStream;

public final class WatchStreamCallback implements OnSuccessListener, OnFailureListener {

	public final int kind;

	public WatchStreamCallback(int k) {
		this.kind = k;
	}

	@Override
	public void onSuccess(Object stream) {
		switch(this.kind){
		case 0:
			InputStream IS = (InputStream) stream;
			ReadThread r;
			r = new ReadThread();
			r.stream = IS;
			// Replacing mReadThread also makes any earlier reader's loop exit.
			Watch.mReadThread = r;

			if (Watch.mOS != null) {
				Watch.onConnected(true);
				new Thread(Watch.mReadThread).start();
			}
			break;

		default:
			Watch.mOS = (OutputStream) stream;

			if (Watch.mReadThread != null) {
		    	Watch.onConnected(true);
		        new Thread(Watch.mReadThread).start();
		    }

			break;
		}
	}

	@Override
	public void onFailure(Exception exception) {
		switch(this.kind){
		case 2:
			Log.e("shi3a","watch open input stream failure " + exception);
			break;
		default:
			Log.e("shi3a","watch open utput stream failure " + exception);
			break;
		}
	}
}
