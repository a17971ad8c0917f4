/*
 * Drives the biometric wrapper against Robolectric's biometric manager and keyguard shadows, the
 * Android key store and a prompt stub that records the prompt shown. Each test starts with mState
 * at -1, the key deleted, authentication allowed, a secure keyguard and a wrapper built with 77,
 * the number the onBio lines carry.
 */
package app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;

import androidx.biometric.BiometricPrompt;

import org.junit.Before;
import org.junit.Test;

import java.security.KeyStore;

public class BiometricTest extends AppTest {
    private biometric bio;

    @Before
    public void device() {
        // Static state outlives each test, so it is reset together with the stored key before a
        // new wrapper is built.
        biometric.mState = -1;
        biometric.deleteInvalidKey();
        sensor().setCanAuthenticate(true);
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        bio = new biometric(77);
    }

    private org.robolectric.shadows.ShadowBiometricManager sensor() {
        return org.robolectric.shadow.api.Shadow.extract(activity.getSystemService(BiometricManager.class));
    }

    /**
     * Starts a prompt, lets the main looper run, and returns the negative-button text the shown
     * prompt was built with.
     */
    private String prompted() throws Exception {
        assertTrue(bio.bioStart("Logo", "Unlock", "Cancel", "Use your finger"));
        calls();
        assertNotNull(BiometricPrompt.shown);
        return BiometricPrompt.shown.info.bundle.getCharSequence("negative_text").toString();
    }

    @Test
    public void initMakesTheKeyAndThePinSurvivesAPrompt() throws Exception {
        assertTrue(bio.bioInit(true));
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        assertTrue(store.containsAlias("key_for_pin"));
        String sealed = bio.bioEncode("4321");
        // The sealed pin differs from the plain text, and decoding gives null until a prompt has
        // succeeded.
        assertNotEquals("4321", sealed);
        assertNull(bio.bioDecode(sealed));
        assertEquals("Cancel", prompted());
        BiometricPrompt.shown.succeed();
        assertEquals("4321", bio.bioDecode(sealed));
        // The success reaches the engine as onBio with the wrapper's 77 and code 4; an error gives
        // 5 instead, as the next test checks.
        assertEquals(java.util.Arrays.asList("onBio 77 4"), calls());
    }

    @Test
    public void anErrorReachesTheEngineAs5() throws Exception {
        bio.bioInit(true);
        prompted();
        BiometricPrompt.shown.error(7, "Too many attempts");
        assertEquals(java.util.Arrays.asList("onBio 77 5"), calls());
    }

    @Test
    public void stopCancelsTheShownPrompt() throws Exception {
        bio.bioInit(true);
        prompted();
        assertTrue(bio.bioStop());
        calls();
        assertNull(BiometricPrompt.shown);
        assertNull(bio.prompt);
    }

    @Test
    public void withoutSupportOrASecuredSensorNothingStarts() throws Exception {
        sensor().setCanAuthenticate(false);
        assertFalse(bio.bioInit(true));
        assertFalse(bio.bioStart("Logo", "Unlock", "Cancel", "Use your finger"));

        // mState is put back to -1, as in setup, so the second init starts from the same point as
        // a fresh test.
        biometric.mState = -1;
        sensor().setCanAuthenticate(true);
        assertTrue(bio.bioInit(true));
        // With authentication allowed but no secure keyguard, start still fails even though init
        // succeeded.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(false);
        assertFalse(bio.bioStart("Logo", "Unlock", "Cancel", "Use your finger"));
    }

    @Test
    public void aDeletedKeyIsMadeAgain() throws Exception {
        assertTrue(bio.bioInit(true));
        // deleteInvalidKey removes the alias; after mState is reset, init creates the key again
        // under the same alias.
        biometric.deleteInvalidKey();
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        assertFalse(store.containsAlias("key_for_pin"));
        biometric.mState = -1;
        assertTrue(bio.bioInit(true));
        assertTrue(store.containsAlias("key_for_pin"));
    }
}
