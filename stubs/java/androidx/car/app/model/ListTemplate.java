package androidx.car.app.model;

/** Stand-in for a car list. */
public final class ListTemplate implements Template {
    public final boolean loading;
    public final ItemList itemList;
    public final CarText title;
    public final Action headerAction;

    ListTemplate(u_2 builder) {
        loading = builder.a;
        itemList = builder.b;
        title = builder.d;
        headerAction = builder.e;
    }
}
