/*
 * Calls for an API wait in its Connection until the bound service connects, then all run on the
 * manager's own handler thread.
 */
package manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.channel.ApiClient;
import client.ServiceClient;

/**
 * Stand-in for the Play services client manager: one per process, on its own thread. It binds
 * each API's service once and executes the calls enqueued for it, once connected.
 */
public final class ApiManager implements Handler.Callback {
    private static ApiManager instance;

    public final AtomicInteger nextClientId = new AtomicInteger();
    public final Handler handler;
    private final Context context;
    private final Map<ApiKey, Connection> connections = new HashMap<>();

    private ApiManager(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("api-manager");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    public static synchronized ApiManager getInstance(Context context) {
        if (instance == null || instance.context != context)
            instance = new ApiManager(context);
        return instance;
    }

    /** Message 7: a new client; its API's service is bound. */
    @Override
    public boolean handleMessage(Message msg) {
        // Only message 7 is handled, and every other message is left unhandled, unlike the real
        // manager, which handles many kinds of message.
        if (msg.what != 7)
            return false;
        connection(((ApiClient) msg.obj).apiKey);
        return true;
    }

    public void execute(ApiKey key, BasePendingResult call) {
        handler.post(() -> {
            Connection c = connection(key);
            if (c.client != null)
                run(c.client, call);
            else
                c.waiting.add(call);
        });
    }

    private static void run(ServiceClient client, BasePendingResult call) {
        try {
            call.execute(client);
        } catch (Exception e) {
            call.setResult(call.createFailedResult(new Status(8)));
        }
    }

    private Connection connection(ApiKey key) {
        Connection c = connections.get(key);
        if (c == null) {
            c = new Connection(key);
            connections.put(key, c);
            Intent service = new Intent(key.api.bindAction).setPackage(key.api.bindPackage);
            if (!context.bindService(service, c, Context.BIND_AUTO_CREATE))
                c.fail(new Status(16));
        }
        return c;
    }

    private final class Connection implements ServiceConnection {
        final ApiKey key;
        ServiceClient client;
        final List<BasePendingResult> waiting = new ArrayList<>();

        Connection(ApiKey key) {
            this.key = key;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            handler.post(() -> {
                client = key.api.factory.create(service);
                for (BasePendingResult call : waiting)
                    run(client, call);
                waiting.clear();
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            handler.post(() -> connections.remove(key));
        }

        void fail(Status status) {
            connections.remove(key);
            for (BasePendingResult call : waiting)
                call.setResult(call.createFailedResult(status));
            waiting.clear();
        }
    }
}
