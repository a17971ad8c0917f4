package com.google.android.gms.tasks;

/** Stand-in for a task's failure listener. */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
