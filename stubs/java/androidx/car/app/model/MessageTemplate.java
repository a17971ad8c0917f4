package androidx.car.app.model;

import java.util.List;

/** Stand-in for a car message template. */
public final class MessageTemplate implements Template {
    public final CarText title;
    public final CarText message;
    public final CarText debugMessage;
    public final Action headerAction;
    public final List<Action> actions;

    /**
     * No check here that a message is set, while the library's builder requires a non-empty
     * message.
     */
    public MessageTemplate(Builder builder) {
        title = builder.title;
        message = builder.message;
        debugMessage = builder.debugMessage;
        headerAction = builder.headerAction;
        actions = builder.actions;
    }

    public static final class Builder {
        public CarText title;
        public CarText message;
        public CarText debugMessage;
        public Action headerAction;
        public List<Action> actions;
    }
}
