/*
 * Uses an RSA key pair in the Android keystore, plus a biometric prompt, to encrypt and decrypt
 * strings, and reports prompt outcomes to native code through onBio. bioInit checks once that the
 * device can do biometrics, makes sure the key pair exists and builds the shared encrypt cipher.
 * bioStart checks sensor and lock state, builds a decrypt cipher and posts a prompt to the UI
 * thread that carries it. bioStop posts a stop task and drops the decrypt cipher. The keystore,
 * the key generator, the encrypt cipher and mState are static and shared by all instances.
 */
package app.shell;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import compat.FingerprintCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

@androidx.annotation.Keep
public class biometric extends androidx.biometric.BiometricPrompt.AuthenticationCallback {
    long m_pJniObject;
    private static final String KEY_ALIAS = "key_for_pin";
    /**
     * Shared by all instances. bioInit builds it and bioEncode uses it.
     */
    private static Cipher           sCipherEncode       = null;
    /**
     * Held per instance. bioStart builds it and hands it to the prompt, bioDecode uses it, and
     * bioStop clears it.
     */
    private Cipher                  sCipherDecode       = null;
    private static KeyStore         sKeyStore           = null;
    private static KeyPairGenerator sKeyPairGenerator   = null;
    /**
     * Because this is static, only the first bioInit in the process runs the checks. bioStart also
     * tests bit 2 to skip its own checks.
     */
    static int                      mState = -1;
    // <0 - not initialized, 0 - Not supported, 1 - ready to use.
    androidx.biometric.BiometricPrompt prompt = null;

    public biometric(long jniObject){
        m_pJniObject    = jniObject;
    }

    /**
     * Codes sent here are 4 on success and 5 on error.
     */
    public static native void onBio(long jniObject, int eventState);

    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Log.e("shi3a","                          biometrics onAuthenticationError " + errString);
        onBio(m_pJniObject, 5);
    }

    /**
     * A rejected attempt is only logged, and no event reaches native code.
     */
    public void onAuthenticationFailed() {
        Log.e("shi3a","                          biometrics onAuthenticationFailed");
    }

    public void onAuthenticationSucceeded(androidx.biometric.BiometricPrompt.AuthenticationResult authenticationResult) {
        Log.e("shi3a","                          biometrics onAuthenticationSucceeded");
        onBio(m_pJniObject, 4);
    }

    /**
     * The device counts as capable when authentication works now, or when hardware exists but
     * nothing is enrolled. No hardware, or any other status, gives false. API 29 and later ask
     * BiometricManager; older releases ask FingerprintCompat and map its answers to the same
     * status codes.
     */
    private static boolean checkFingerprintCompatibility(Context context) {
        BiometricManager biometricManager1  = null;
        FingerprintCompat compat            = null;
        if( Build.VERSION.SDK_INT >= 29) {
            biometricManager1 = context.getSystemService(BiometricManager.class);
        }
        else {
            compat = new FingerprintCompat(context, 2);
        }

        int status;
        if (Build.VERSION.SDK_INT >= 29) {
            status = biometricManager1.canAuthenticate();
        } else {
            if( !compat.hasHardware()){
                status = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
            } else if( !compat.hasEnrolled()){
                status = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
            }
            else status = BiometricManager.BIOMETRIC_SUCCESS;
        }
        switch( status )
        {
            case BiometricManager.BIOMETRIC_SUCCESS:
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks run only after bioInit succeeded. An unsecured lock screen gives NOT_BLOCKED before
     * biometrics are checked; otherwise success gives READY and any other status gives
     * NO_FINGERPRINTS. When bioInit did not succeed, the result is NOT_SUPPORTED.
     */
    private static FingerprintState checkSensorState(Context context) {
        if( mState > 0 )
        {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (!keyguardManager.isKeyguardSecure())
                return FingerprintState.NOT_BLOCKED;       // Keyguard is not secured - Security lock needed

            BiometricManager    biometricManager1   = null;
            FingerprintCompat compat                = null;
            if( Build.VERSION.SDK_INT >= 29) {
                biometricManager1 = context.getSystemService(BiometricManager.class);
            }
            else {
                compat = new FingerprintCompat(context, 2);
            }

            int status;
            if (Build.VERSION.SDK_INT >= 29) {
                status = biometricManager1.canAuthenticate();
            } else {
                if( !compat.hasHardware())
                    status = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
                else if( !compat.hasEnrolled() )
                    status = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
                else status = BiometricManager.BIOMETRIC_SUCCESS;
            }

            switch( status )
            {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    return FingerprintState.READY;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                default:
                    return FingerprintState.NO_FINGERPRINTS;
            }
        }
        return FingerprintState.NOT_SUPPORTED;                         // Fingerprint sensor is not supported
    }

    /**
     * Removes the key pair when the keystore can be had, so a later isKeyReady finds no alias and
     * generates a new one. A failed delete is only printed.
     */
    public static void deleteInvalidKey(){
        if( getKeyStore() ){
            try {
                sKeyStore.deleteEntry( KEY_ALIAS );
            }
            catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates an RSA pair under KEY_ALIAS for encryption and decryption, with OAEP padding and
     * SHA-256 or SHA-512 digests. Using the key requires user authentication. Returns false if no
     * generator is available or the parameters are rejected.
     */
    private static boolean generateNewKey() {
        if( !getKeyPairGenerator()){
            return false;
        }
        try {
            sKeyPairGenerator.initialize(
                    new KeyGenParameterSpec.Builder( KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512 )
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                            .setUserAuthenticationRequired(true)
                            .build());
            sKeyPairGenerator.generateKeyPair();
            return true;
        }
        catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Cipher getCipher(int direction) {
        try {
            // The transformation is RSA/ECB/OAEP with SHA-256. The result is null if the algorithm
            // is missing or initCipher fails.
            final Cipher cipher = Cipher.getInstance( KeyProperties.KEY_ALGORITHM_RSA + "/" + KeyProperties.BLOCK_MODE_ECB + "/" +
                    "OAEPWithSHA-256AndMGF1Padding" );
            return (initCipher(cipher, direction)) ? cipher : null;
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException  e)
        {
            e.printStackTrace();
            return  null;
        }
    }

    private static boolean getKeyPairGenerator() {
        // The generator is created once and then reused.
        if( sKeyPairGenerator!=null ) return true;
        try {
            sKeyPairGenerator = KeyPairGenerator.getInstance( KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            return true;
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException  e)
        {
            e.printStackTrace();
            return  false;
        }
    }

    private static boolean getKeyStore() {
        // Obtained once and loaded with no parameters, as the Android keystore needs before use.
        if( sKeyStore!=null ) return true;
        try {
            sKeyStore = KeyStore.getInstance("AndroidKeyStore");
            sKeyStore.load(null);
            return true;
        }
        catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requires sKeyStore to be set, which bioInit does before any cipher is built. The keystore is
     * reloaded on each call; encryption uses the public key and decryption the private key. Any
     * other direction gives false.
     */
    private static boolean initCipher(Cipher cipher, int direction) {
        try {
            sKeyStore.load(null);
            switch (direction)
            {
                case Cipher.ENCRYPT_MODE :
                    initEncodeCipher(cipher, direction);
                    break;
                case Cipher.DECRYPT_MODE :
                    initDecodeCipher(cipher, direction);
                    break;
                default:
                    return  false;
            }
        }
        catch (KeyPermanentlyInvalidatedException e2) {
            deleteInvalidKey();
            return false;
        }
        catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException | InvalidKeySpecException | InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static void initDecodeCipher(Cipher cipher, int direction) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // The private key comes straight from the keystore. It can only be used through the
        // authenticated prompt, because the key requires user authentication.
        PrivateKey    privateKey    = (PrivateKey) sKeyStore.getKey(KEY_ALIAS, null);
        cipher.init(direction, privateKey);
    }

    private static void initEncodeCipher( Cipher cipher, int direction) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {

        // The public key is rebuilt from its X.509 encoding into a plain key object. The OAEP
        // parameters name SHA-256 for the main digest and SHA-1 for MGF1.
        Key key            = sKeyStore.getCertificate( KEY_ALIAS ).getPublicKey();
        PublicKey pubKey   = KeyFactory.getInstance( key.getAlgorithm() ).generatePublic( new X509EncodedKeySpec( key.getEncoded() ) );
        OAEPParameterSpec  oaepParamSpec   = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
        cipher.init(direction, pubKey, oaepParamSpec);
    }

    private static boolean isKeyReady() {
        try {
            // An existing key is reused; otherwise a new one is generated. False means neither
            // worked.
            return  sKeyStore.containsAlias( KEY_ALIAS ) || generateNewKey();
        }
        catch (KeyStoreException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isKeyguardSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    public String bioDecode( String data64 )
    {
        // Returns null until bioStart has built the decrypt cipher, and again after bioStop. The
        // input is Base64 without line breaks, and the decrypted bytes become a string in the
        // default charset.
        if( sCipherDecode == null ) return null;
        try {
            byte[] data = Base64.decode(data64, Base64.NO_WRAP);
            data        = sCipherDecode.doFinal(data);
            return new String( data );
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return  null;
    }

    public String bioEncode( String data )
    {
        // Returns null until bioInit has built the encrypt cipher. The string's bytes in the
        // default charset are encrypted and returned as Base64 without line breaks. Crypto errors
        // are printed and give null.
        if( sCipherEncode == null ) return null;
        try {
            byte []byteData = sCipherEncode.doFinal( data.getBytes() );
            return Base64.encodeToString(byteData, Base64.NO_WRAP);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return  null;
    }

    public boolean bioInit(boolean init )
    {
        // The checks run only once. mState goes from -1 to 0, then to 1 if the device is capable,
        // and any failure to get the keystore, the key or the encrypt cipher sets it back to 0.
        // Later calls return the stored result.
        if( mState < 0 )
        {
            mState = 0;
            if( checkFingerprintCompatibility(shi3aCtx.g_pCtx) ){
                mState |= 1;
            }
            if( mState > 0 ){
                if( !getKeyStore() || !isKeyReady() ||  (sCipherEncode=getCipher(Cipher.ENCRYPT_MODE)) == null ){
                    mState = 0;
                }
            }
        }
        return (mState>0);
    }

    public boolean bioStart(String logo, String title, String pinCode, String footer )
    {
        // Fails when bioInit did not succeed. Unless bit 2 of mState is set, it also fails when
        // the sensor is not READY, or when an encrypt cipher exists but no decrypt cipher can be
        // built. For example, with mState 1, a READY sensor and an encrypt cipher set, a null from
        // getCipher makes this return false. Without an encrypt cipher, no decrypt cipher is
        // built.
        if( mState < 1 || ((mState&2) == 0) && (checkSensorState(shi3aCtx.g_pCtx) != FingerprintState.READY || sCipherEncode != null && (sCipherDecode = getCipher(Cipher.DECRYPT_MODE)) == null) )
            return false;

        // Without a decrypt cipher the prompt runs with no crypto object. True means the prompt
        // was posted, not that authentication finished.
        androidx.biometric.BiometricPrompt.CryptoObject crypto = sCipherDecode == null ? null : new androidx.biometric.BiometricPrompt.CryptoObject(sCipherDecode);
        shi3a.m_pShi3a.runOnUiThread( new BiometricStarter(this, this, logo, title, footer, pinCode, crypto) );
        return true;
    }

    public boolean bioStop()
    {
        // Posts RunnableTask with id 1 to the UI thread and drops the decrypt cipher at once.
        // bioDecode then returns null until a later bioStart builds the cipher again.
        shi3a.m_pShi3a.runOnUiThread( new RunnableTask(1, this) );
        sCipherDecode = null;
        return true;
    }
}
