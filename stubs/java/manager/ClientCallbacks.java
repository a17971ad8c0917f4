package manager;

import com.google.android.gms.common.api.internal.BasePendingResult;

import app.channel.ApiClient;
import client.ApiConnection;

/** Stand-in for an API client's queue: each call enqueued is executed by the shared manager. */
public final class ClientCallbacks implements ApiConnection {
    public final ApiClient client;

    public ClientCallbacks(ApiClient client) {
        this.client = client;
    }

    public void enqueue(BasePendingResult call) {
        client.manager.execute(client.apiKey, call);
    }
}
