package common;

/** Stand-in for the shrunk argument checks. */
public final class Checks {
    public static <T> T notNull(T value, Object message) {
        if (value == null)
            throw new NullPointerException(String.valueOf(message));
        return value;
    }

    public static String notEmpty(String value) {
        if (value == null || value.isEmpty())
            throw new IllegalArgumentException("Given String is empty or null");
        return value;
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
