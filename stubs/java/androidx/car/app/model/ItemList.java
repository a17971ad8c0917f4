package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the items of a list or grid, with the message shown when there are none. */
public final class ItemList {
    public final List<Object> items;
    public final CarText noItemsMessage;

    private ItemList(Builder builder) {
        items = new ArrayList<>(builder.items);
        noItemsMessage = builder.noItemsMessage;
    }

    public static class Builder {
        public final ArrayList<Object> items = new ArrayList<>();
        public CarText noItemsMessage;

        public ItemList build() {
            return new ItemList(this);
        }
    }
}
