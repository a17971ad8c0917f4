package androidx.biometric;

import javax.crypto.Cipher;

/** Stand-in for the prompt's crypto object: the cipher a recognized user unlocks. */
public class f_2 {
    public final Cipher cipher;

    public f_2(Cipher cipher) {
        this.cipher = cipher;
    }
}
