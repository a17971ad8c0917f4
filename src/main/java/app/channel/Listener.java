/*
 * Callback interface, as an IInterface, with one method each for file data, completion, file error
 * and status.
 */
package app.channel;

import android.os.IInterface;

/**
 * Binder callback interface.
 */
public interface Listener extends IInterface {
    void onData(FileDataEvent event);

    void onDone();

    void onError(FileErrorEvent event);

    void onStatus(StatusResponse event);
}
