package f1;

/** Stand-in for the shrunk task success listener. */
public interface b_2 {
    void e(Object result);
}
