package model;

/** Stand-in for the Wearable API's Message type. */
public interface Message {
}
