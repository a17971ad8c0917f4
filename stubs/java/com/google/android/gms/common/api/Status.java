package com.google.android.gms.common.api;

import client.Result;

/** Stand-in for a Play services status: its code, 0 or below for success. */
public final class Status implements Result {
    private final int statusCode;

    public Status(int code) {
        statusCode = code;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
