package shi3a.car;

/**
 * One device known to the car: its id, type, name and address, with the alert and protected flags.
 */
public final class CarDevice {

  public String id;
  public String type;
  public String name;
  public String label;
  public String address;
  public boolean alert;
  public boolean protectedState;

  public final boolean isScript() {
    // type must be non-null for this and the other checks.
    return type.equals("script") || type.equals("light-scheme");
  }

  /** Gates and jalousies. */
  public final boolean isGate() {
    // The "120" variants count as gates too, and so get the shutter states and the two-tap
    // confirmation.
    return type.equals("gate") || type.equals("jalousie") || type.equals("gate120") || type.equals("jalousie120");
  }

  public final boolean isSensor() {
    // Any type ending in "-sensor".
    return type.endsWith("-sensor");
  }

  /** Neither a gate, a script, a sensor, an RTSP stream nor a virtual device. */
  public final boolean canControl() {
    return !isGate() && !isScript() && !isSensor()
        && !type.equals("rtsp") && !type.equals("virtual");
  }
}
