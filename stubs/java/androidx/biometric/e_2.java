package androidx.biometric;

/** Stand-in for the prompt's authentication result: the crypto object it unlocked. */
public class e_2 {
    public final f_2 crypto;

    public e_2(f_2 crypto) {
        this.crypto = crypto;
    }
}
