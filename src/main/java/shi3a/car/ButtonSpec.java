package shi3a.car;

public final class ButtonSpec {
    public int flags = -1;
    public String label = "";
    public String command = "";
    public boolean script = false;

    // -1 means the flag word was never set.
    public final boolean isFlagSet() {
        // The unset value -1 has every bit on, so it is ruled out before the bit test.
        return flags != -1 && (flags & 0x1000) != 0;
    }
}
