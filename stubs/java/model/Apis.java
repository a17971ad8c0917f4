package model;

import androidx.car.app.messaging.model.f_2;

import api.Api;
import app.channel.ChannelServiceClient;

/** Stand-in for the Wearable API definition: bound from the Wearable service, spoken to by the channel client. */
public final class Apis {
    public static final Api API = new Api("Wearable.API", new f_2(0), "com.google.android.gms.wearable.BIND",
            "com.google.android.gms", ChannelServiceClient::new);
}
