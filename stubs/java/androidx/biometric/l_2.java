package androidx.biometric;

/** Stand-in for the fingerprint helper below API 28; C() stops listening to the sensor. */
public class l_2 {
    final h_2 prompt;

    l_2(h_2 prompt) {
        this.prompt = prompt;
    }

    public void C() {
        prompt.dismiss();
    }
}
