package androidx.lifecycle;

/** Stand-in for a lifecycle observer: told when started, when stopped and at the end. */
public interface DefaultLifecycleObserver {
    default void onStart() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }
}
