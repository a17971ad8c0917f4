package model;

/** Stand-in for the Wearable API's NodeInfo type. */
public interface NodeInfo {
}
