package shi3a.car;

/**
 * One car button: its name, the id of the device it controls, the channel and the button type.
 */
public final class CarButton {

  public String name;
  public String deviceId;
  public String channel;
  public String type;

  /**
   * Empty strings rather than null, since callers use isEmpty() on these fields.
   */
  public CarButton() {
    name = "";
    deviceId = "";
    channel = "";
    type = "";
  }

  /**
   * The device id and the channel stay empty.
   */
  public CarButton(String name, String type) {
    deviceId = "";
    channel = "";
    this.name = name;
    this.type = type;
  }
}
