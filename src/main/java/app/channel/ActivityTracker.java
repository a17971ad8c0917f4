package app.channel;

/** A tracker's id and type. */
public final class ActivityTracker {
    public final int id;
    public final int type;

    public ActivityTracker(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
