package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the items of a list or grid, with the message shown when there are none. */
public final class ItemList {
    public final List<Object> items;
    public final CarText noItemsMessage;

    private ItemList(Builder builder) {
        items = new ArrayList<>(builder.a);
        noItemsMessage = builder.e;
    }

    /** Its items a and its message for no items e. */
    public static class Builder {
        public final ArrayList<Object> a = new ArrayList<>();
        public CarText e;

        public ItemList build() {
            return new ItemList(this);
        }

        public ItemList a() {
            return build();
        }
    }
}
