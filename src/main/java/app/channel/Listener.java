package app.channel;

import android.os.IInterface;

/**
 * Binder callback interface.
 */
public interface Listener extends IInterface {
    /**
     * Each callback receives its own event type.
     */
    void onData(Labels event);

    void onDone();

    void onError(ButtonConfig event);

    void onStatus(FavoritesClickListener event);
}
