package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a car list. */
public final class ListTemplate implements Template {
    public final boolean loading;
    public final ItemList itemList;
    public final CarText title;
    public final Action headerAction;

    ListTemplate(Builder builder) {
        loading = builder.loading;
        itemList = builder.itemList;
        title = builder.title;
        headerAction = builder.headerAction;
    }

    public static final class Builder {
        public boolean loading;
        public ItemList itemList;
        public final List<Object> sectionedLists = new ArrayList<>();
        public CarText title;
        public Action headerAction;

        public ListTemplate build() {
            // The sections only count toward this check here and never reach the built template,
            // whereas the library keeps them.
            if (loading == (itemList != null || !sectionedLists.isEmpty()))
                throw new IllegalStateException("Template is in a loading state but lists are added, or vice versa");
            return new ListTemplate(this);
        }
    }
}
