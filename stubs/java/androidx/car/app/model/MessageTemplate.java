package androidx.car.app.model;

import java.util.List;

/** Stand-in for a car message template. */
public final class MessageTemplate implements Template {
    public final CarText title;
    public final CarText message;
    public final CarText debugMessage;
    public final Action headerAction;
    public final List<Action> actions;

    public MessageTemplate(Builder builder) {
        title = builder.a;
        message = builder.b;
        debugMessage = builder.c;
        headerAction = builder.d;
        actions = builder.e;
    }

    /** Title a, message b, debug message c, header action d, actions e. */
    public static final class Builder {
        public CarText a;
        public CarText b;
        public CarText c;
        public Action d;
        public List<Action> e;
    }
}
