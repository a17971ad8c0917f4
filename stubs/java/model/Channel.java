package model;

/** Stand-in for the Wearable API's Channel type. */
public interface Channel {
}
