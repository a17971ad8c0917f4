package androidx.biometric;

/** Stand-in for the biometric prompt's dialog; A() cancels it. */
public class c_2 {
    final h_2 prompt;

    c_2(h_2 prompt) {
        this.prompt = prompt;
    }

    public void A() {
        prompt.dismiss();
    }
}
