package app.shell;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Builds and shows a biometric prompt. Any failure is reported to native code as 5.
 */
public final class BiometricStarter implements Runnable {
	
	public final biometric owner;
	public final biometric listener;
	public final String title;
	public final String subtitle;
	public final String description;
	public final String negativeText;
	public final androidx.biometric.f_2 cryptoObject;

	public BiometricStarter(biometric owner, biometric listener, String title, String subtitle, String description, String negativeText, androidx.biometric.f_2 cryptoObject) {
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
		androidx.biometric.f_2 crypto = this.cryptoObject;
		biometric owner = this.owner; 
	
		try {
			Log.e("shi3a","                          starting biometrics ");
			Context c = shi3aCtx.g_pCtx;
			Executor executor;
			int Vers  =  android.os.Build.VERSION.SDK_INT;
			// API 28 and above use b0.e_2.a. Older versions post callbacks to the main looper.
			if (Vers >= 28) {
		    	executor = b0.e_2.a(c);
		    } else {
		    	executor = new f1.d_2(1, new Handler(c.getMainLooper()));
		    }

			// promt is assigned before authentication starts, so kind 1 of RunnableTask can tear
			// it down.
			owner.promt = new androidx.biometric.h_2(shi3a.m_pShi3a, executor, listener);
			androidx.biometric.g_2 builder = new androidx.biometric.g_2();
			Bundle As = builder.a;
			As.putCharSequence("title", title);
			As.putCharSequence("subtitle", subtitle);
			As.putCharSequence("description", description);
			
			KeyguardManager km = (KeyguardManager) shi3aCtx.g_pCtx.getSystemService(Context.KEYGUARD_SERVICE);
			
			// Device credential is offered only when bit 2 of mState is set and the keyguard is
			// secure. Otherwise the negative button text is set instead.
			if ((biometric.mState & 2)!=0 && km.isKeyguardSecure()) {
				As.putBoolean("allow_device_credential", true);
			} else {
				As.putCharSequence("negative_text", negativeText);
			}

			androidx.biometric.g_2 info = builder.a();
			Log.e("shi3a","                          authenticate biometrics "+crypto);
			if (crypto != null) {
				// Crypto with device credential throws here, and the catch reports it as 5.
				if (info.a.getBoolean("allow_device_credential")) {
					throw new IllegalArgumentException("Device credential not supported with crypto");
				}
				owner.promt.a(info, crypto);
			} else {
				owner.promt.a(info, null);
			}

		} catch (Exception e) {
			Log.w("shi3a", "Error starting biometrics " + e);
			// Every exception, including the crypto conflict above, ends in onBio with 5.
			biometric.onBio(owner.m_pJniObject, 5);
		}
	}
}
