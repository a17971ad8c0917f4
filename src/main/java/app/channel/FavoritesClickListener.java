package app.channel;

/** A response carrying only a status. */
public final class FavoritesClickListener {
    public final int what;

    public FavoritesClickListener(int what) {
        this.what = what;
    }
}
