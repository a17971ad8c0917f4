package model;

import api.Api;
import app.channel.ChannelServiceClient;

/** Stand-in for the Wearable API definition: bound from the Wearable service, spoken to by the channel client. */
public final class Apis {
    public static final Api API = new Api("Wearable.API", new Object(), "com.google.android.gms.wearable.BIND",
            "com.google.android.gms", ChannelServiceClient::new);
}
