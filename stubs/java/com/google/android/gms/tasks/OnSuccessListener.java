package com.google.android.gms.tasks;

/** Stand-in for a task's success listener. */
public interface OnSuccessListener {
    void onSuccess(Object result);
}
