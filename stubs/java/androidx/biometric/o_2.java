package androidx.biometric;

/** Stand-in for the fingerprint dialog below API 28; A(state) dismisses it. */
public class o_2 {
    final h_2 prompt;

    o_2(h_2 prompt) {
        this.prompt = prompt;
    }

    public void A(int state) {
        prompt.dismiss();
    }
}
