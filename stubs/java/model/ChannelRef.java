package model;

/** Stand-in for the Wearable API's ChannelRef type. */
public interface ChannelRef {
}
