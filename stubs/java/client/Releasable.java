package client;

/** Stand-in for a result holding resources. */
public interface Releasable {
    void release();
}
