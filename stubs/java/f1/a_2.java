package f1;

/** Stand-in for the shrunk task failure listener. */
public interface a_2 {
    void i(Exception exception);
}
