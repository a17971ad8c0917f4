package client;

/** Stand-in for the connection through which a pending result is executed. */
public interface ApiConnection {
}
