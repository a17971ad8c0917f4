package androidx.lifecycle;

/** Stand-in for the shrunk lifecycle observer: c() when started, e() when stopped, onDestroy() at the end. */
public interface e_2 {
    default void c() {
    }

    default void e() {
    }

    default void onDestroy() {
    }
}
