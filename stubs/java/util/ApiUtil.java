package util;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import common.ResultConverter;
import com.google.android.gms.tasks.Task;

/** Stand-in for the shrunk Play services call helpers. */
public final class ApiUtil {
    public static <T> T checkNotNull(T value, Object message) {
        if (value == null)
            throw new NullPointerException(String.valueOf(message));
        return value;
    }

    /** A task completed by the call: with the converted result on success, else with its status. */
    public static Task toTask(BasePendingResult call, ResultConverter converter) {
        Task task = new Task();
        call.addCallback(result -> {
            Status status = result.getStatus();
            if (status.isSuccess())
                task.setResult(converter.convert(result));
            else
                task.setException(new Exception(status.toString()));
        });
        return task;
    }
}
