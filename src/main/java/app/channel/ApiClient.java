/*
 * Builds a client bound to one Api and registers it with the process-wide ApiManager. The
 * constructor checks its three arguments, keeps the application context rather than the caller's,
 * and derives an ApiKey and a ClientCallbacks that points back at this client. It then takes a
 * client id from the manager's counter and hands itself to the manager's handler.
 */
package app.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import api.Api;
import client.Settings;
import common.Checks;
import manager.ApiKey;
import manager.ApiManager;
import manager.ClientCallbacks;

/**
 * Client bound to a single API. On creation it registers itself with the shared manager.
 */
public final class ApiClient {
    public final Context context;
    public final Api api;
    public final Looper looper;
    public final ApiKey apiKey;
    public final ClientCallbacks callbacks;
    public final ApiManager manager;
    public final int clientId;

    public ApiClient(Context context, Api api, Settings settings) {
        Checks.notNull(context, "Null context is not permitted.");
        Checks.notNull(api, "Api must not be null.");
        Checks.notNull(settings, "Settings must not be null; use Settings.DEFAULT_SETTINGS instead.");

        this.context = context.getApplicationContext();
        this.api = api;
        this.looper = settings.looper;
        this.apiKey = new ApiKey(api);
        this.callbacks = new ClientCallbacks(this);

        ApiManager manager = ApiManager.getInstance(this.context);
        this.manager = manager;
        this.clientId = manager.nextClientId.getAndIncrement();
        // Hand this client over to the manager's handler thread.
        Handler handler = manager.handler;
        // Message code 7 carries this client as its object, and it is sent last, after every final
        // field is assigned, so the handler gets a fully built client.
        handler.sendMessage(handler.obtainMessage(7, this));
    }
}
