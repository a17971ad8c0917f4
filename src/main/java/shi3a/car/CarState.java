package shi3a.car;

/**
 * The state of the active home, as LtCar.state() reads it from the engine: its id (-1 when it
 * cannot be read; bit 0x1000 is set while the engine is connected to it), version, name and
 * enabled flag.
 */
public final class CarState {
    public int homeId = -1;
    public String version = "";
    public String homeName = "";
    public boolean enabled;

    public boolean isConnected() {
        return homeId != -1 && (homeId & 0x1000) != 0;
    }

    /** A readable, enabled home. */
    public boolean isActive() {
        return homeId != -1 && enabled;
    }
}
