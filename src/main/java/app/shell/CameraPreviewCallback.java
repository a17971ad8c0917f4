/*
 * Receives camera preview frames and hands each, tagged with cameraId, to the app's camera
 * handler, then requeues the same byte buffer so the camera can fill it again.
 */
package app.shell;

import android.hardware.Camera;
import android.util.Log;

public final class CameraPreviewCallback implements Camera.PreviewCallback
{
	public Camera.Parameters 	parameters;
	public SurfaceTex 		surfaceTexture;
	public Camera 				camera;

	public Camera.Size      previewSize;
	public int deviceId, profileIndex;

	public int              cameraId;
    public int              facing;

	@Override
	public final void onPreviewFrame(byte[] bytes, Camera pCamera)
	{
		Log.i("shi3a", "Video " + this.cameraId);
		app.shell.camera.onFrame(this.cameraId, bytes);
		pCamera.addCallbackBuffer(bytes);
	}
}
