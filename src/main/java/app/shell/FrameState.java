/*
 * Names three frame states: Idle, FrameIsAvailable and Released.
 */
package app.shell;

public enum FrameState {
    Idle,

    FrameIsAvailable,

    Released
}
