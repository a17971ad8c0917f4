/*
 * The kind field picks the job run on target. Kind 0 runs a microphone read loop for an AudioIn,
 * kind 1 cancels a biometric prompt's fragments and clears it, and any other value runs
 * MediaEncoder.encodeThread. Each case casts target to its own type, so kind and target must
 * match.
 */
package app.shell;

import android.util.Log;

import java.nio.ByteBuffer;

public final class RunnableTask implements Runnable {

	public final int kind;
	public final Object target;

	public RunnableTask(int k, Object target) {
		this.kind = k;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (this.kind) {
		case 0:
			AudioIn pBase = (AudioIn) this.target;
			Thread pThread = pBase.pThread;

			CThreadStack pStack = new CThreadStack("Mic");
			// Audio is read in 320-byte chunks into a direct buffer that native audioIn receives.
			ByteBuffer buffer = ByteBuffer.allocateDirect(320);
			try {
				int size = buffer.capacity();
				while (((AudioIn) this.target).bLive == true) {
					int res = ((AudioIn) this.target).recorder.read(buffer, size);
					// A zero or negative result is logged and retried after 200 ms for as long as
					// bLive stays true.
					if (res <= 0) {
						Log.w("shi3a", "error reading voice audio " + res + "/" + buffer + "    " + ((AudioIn) this.target).recorder);
						try {
							Thread.sleep(200);
						} catch (InterruptedException ie) {
						}
					} else {
						// bLive is checked again under this task's lock. pThread is cleared while
						// native code handles the buffer and restored afterwards.
						synchronized (this) {
							AudioIn pChck2 = (AudioIn) this.target;
							if (pChck2.bLive) {
								((AudioIn) this.target).pThread = null;
								AudioIn.audioIn(pStack.handle, ((AudioIn) this.target).m_pThis, buffer, res);
								((AudioIn) this.target).pThread =pThread;
							}
						}
					}
				}
			} catch (Exception b) {
				Log.w("shi3a", "Error reading mic " + b);
			}
			// The native thread stack is destroyed once the loop ends or a read throws.
			pStack.destroy();
			Log.i("shi3a", "AudioInput thread stopped");
			break;
		case 1:
			biometric pJava = (biometric) this.target;
			if (pJava.prompt != null) {
				androidx.biometric.BiometricPrompt prompt = pJava.prompt;
				androidx.biometric.BiometricFragment biometricFragment;

				// For the fragment-based prompt, its fragment is cancelled. Unless
				// device-credential handling is in progress, the fragment held by
				// DeviceCredentialHandlerBridge is cancelled too.
				if (androidx.biometric.BiometricPrompt.canUseBiometricFragment() && (biometricFragment = prompt.biometricFragment) != null) {

					biometricFragment.cancel();

					if (!prompt.isHandlingDeviceCredential) {
						androidx.biometric.DeviceCredentialHandlerBridge bridge = androidx.biometric.DeviceCredentialHandlerBridge.instance;
						if (bridge != null) {
							biometricFragment = bridge.biometricFragment;

							if (biometricFragment != null) {
								biometricFragment.cancel();
							}
						}
					}
				} else {
					// Otherwise the fingerprint helper is cancelled and the dialog dismissed only
					// when both exist, first for the prompt and then for the bridge.
					androidx.biometric.FingerprintDialogFragment fingerprintDialog = prompt.fingerprintDialogFragment;
					androidx.biometric.FingerprintHelperFragment fingerprintHelper;

					if (fingerprintDialog != null) {

						fingerprintHelper = prompt.fingerprintHelperFragment;
						if (fingerprintHelper != null) {
							fingerprintHelper.cancel();
							fingerprintDialog.dismiss(0);
						}
					}

					if (!prompt.isHandlingDeviceCredential) {
						androidx.biometric.DeviceCredentialHandlerBridge bridge = androidx.biometric.DeviceCredentialHandlerBridge.instance;
						if (bridge != null) {

							fingerprintHelper = bridge.fingerprintHelperFragment;
							if (fingerprintHelper != null) {
								fingerprintDialog = bridge.fingerprintDialogFragment;

								if (fingerprintDialog != null) {

									fingerprintHelper.cancel();
									fingerprintDialog.dismiss(0);
								}
							}
						}
					}
				}
			}
			// prompt is cleared on every path, including when it was already null.
			pJava.prompt = null;
			break;
		default:
			MediaEncoder pEnc = (MediaEncoder) target;
			pEnc.encodeThread();
			break;
		}
	}
}
