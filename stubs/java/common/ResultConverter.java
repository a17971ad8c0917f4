package common;

import client.Result;

/** Stand-in for what turns a call's result into a task's value. */
public interface ResultConverter {
    Object convert(Result result);
}
