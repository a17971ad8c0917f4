/*
 * Mutable status record for one car button; strings start empty, errorText null, flags false and
 * timestamp zero.
 */
package shi3a.car;

public final class CarButtonState {
    public String name = "";
    public String command = "";
    public String label = "";
    public String extra = "";
    public boolean enabled;
    public long timestamp;
    public boolean failed;
    public boolean alert;
    public boolean protectedState;
    public boolean busy;
    public String errorText;
}
