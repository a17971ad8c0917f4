/*
 * Four fingerprint availability states, declared as plain constants without fields or behavior.
 */
package app.shell;

public enum FingerprintState {
    NOT_SUPPORTED,

    NOT_BLOCKED,

    NO_FINGERPRINTS,

    READY
}
