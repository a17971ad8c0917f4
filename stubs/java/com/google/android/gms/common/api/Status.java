package com.google.android.gms.common.api;

import client.Result;

/** Stand-in for a Play services status: its code c, 0 or below for success. */
public final class Status implements Result {
    public final int c;

    public Status(int code) {
        c = code;
    }

    public boolean isSuccess() {
        return c <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + c + "}";
    }
}
