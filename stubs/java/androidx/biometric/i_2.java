package androidx.biometric;

/** Stand-in for the prompt's retained fragment holder; j is the one alive, if any. */
public class i_2 {
    public static i_2 j;
    public c_2 b;
    public l_2 c;
    public o_2 d;
}
