/*
 * Builds and shows a biometric prompt from the stored texts and an optional crypto object. run()
 * picks a main-thread executor and stores the new prompt on owner so that it can be cancelled
 * later. It then fills the prompt bundle and chooses either device-credential fallback or a
 * negative button. Any exception during setup is logged and reported to native code through
 * biometric.onBio with code 5.
 */
package app.shell;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.Executor;

public final class BiometricStarter implements Runnable {
	
	public final biometric owner;
	public final biometric listener;
	public final String title;
	public final String subtitle;
	public final String description;
	public final String negativeText;
	public final androidx.biometric.BiometricPrompt.CryptoObject cryptoObject;

	public BiometricStarter(biometric owner, biometric listener, String title, String subtitle, String description, String negativeText, androidx.biometric.BiometricPrompt.CryptoObject cryptoObject) {
		this.owner = owner;
		this.listener = listener;
		this.title = title;
		this.subtitle = subtitle;
		this.description = description;
		this.negativeText = negativeText;
		this.cryptoObject = cryptoObject;
	}

	@Override
	public final void run() {
		androidx.biometric.BiometricPrompt.CryptoObject crypto = this.cryptoObject;
		biometric owner = this.owner; 
	
		try {
			Log.e("shi3a","                          starting biometrics ");
			Context c = shi3aCtx.g_pCtx;
			Executor executor;
			// API 28 and above use the main executor. Older versions post callbacks to the main looper.
			if (android.os.Build.VERSION.SDK_INT >= 28) {
		    	executor = c.getMainExecutor();
		    } else {
		    	executor = new Handler(c.getMainLooper())::post;
		    }

			// prompt is assigned before authentication starts, so kind 1 of RunnableTask can tear
			// it down.
			owner.prompt = new androidx.biometric.BiometricPrompt(shi3a.m_pShi3a, executor, listener);
			androidx.biometric.BiometricPrompt.PromptInfo.Builder builder = new androidx.biometric.BiometricPrompt.PromptInfo.Builder();
			Bundle bundle = builder.bundle;
			bundle.putCharSequence("title", title);
			bundle.putCharSequence("subtitle", subtitle);
			bundle.putCharSequence("description", description);
			
			KeyguardManager km = (KeyguardManager) shi3aCtx.g_pCtx.getSystemService(Context.KEYGUARD_SERVICE);
			
			// Device-credential fallback is used only when bit 2 of biometric.mState is set and
			// the keyguard is secure; otherwise the prompt needs the negative button text instead.
			if ((biometric.mState & 2)!=0 && km.isKeyguardSecure()) {
				bundle.putBoolean("allow_device_credential", true);
			} else {
				bundle.putCharSequence("negative_text", negativeText);
			}

			androidx.biometric.BiometricPrompt.PromptInfo info = builder.build();
			Log.e("shi3a","                          authenticate biometrics "+crypto);
			// A crypto object cannot be combined with device-credential fallback; the exception
			// thrown here is caught below and becomes the onBio failure callback.
			if (crypto != null) {
				if (info.bundle.getBoolean("allow_device_credential")) {
					throw new IllegalArgumentException("Device credential not supported with crypto");
				}
				owner.prompt.authenticate(info, crypto);
			} else {
				owner.prompt.authenticate(info, null);
			}

		} catch (Exception e) {
			Log.w("shi3a", "Error starting biometrics " + e);
			// Code 5 is the only result this method sends to native code.
			biometric.onBio(owner.m_pJniObject, 5);
		}
	}
}
