package androidx.car.app.messaging.model;

import client.Result;
import common.ResultConverter;

/** Stand-in for a shrunk helper used as an API's client key and as the converter of a result with no value. */
public final class f_2 implements ResultConverter {
    public final int kind;

    public f_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object convert(Result result) {
        return null;
    }
}
