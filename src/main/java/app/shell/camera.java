/*
 * Keeps a static camera table for native code, built on the android.hardware.Camera API. init asks
 * for camera permission and records one profile per supported preview size of each device. It then
 * sorts the devices by facing. getProp answers numbered property queries and runs init lazily.
 * startCapture and stopCapture open and release the device behind one profile, and report the
 * preview texture's creation and destruction to native code. Each profile serves as its own lock,
 * so starting and stopping the same profile never overlap.
 */
package app.shell;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;
import java.util.ListIterator;

/**
 * Camera API Used by shi3a
 */
@androidx.annotation.Keep
public class camera {
	public native static void onFrame(int camIdx, byte[] pFrame);

	public native static long onFrameTexIsCreated(
			long ndkHndl,
			int camIdx, // camera index
			SurfaceTex pTex, // android surface texture object
			int width, // frame width
			int height, // frame height
			boolean bTransform);

	public native static void onFrameTexIsDestroyed(int idx);

	public native static void onRotation(int rotation);

	// Profiles of each camera device
	private static CameraPreviewCallback[][] cameras;

	//////////////////////////////////////////////////////
	public static CameraPreviewCallback getProfile(
			int idx, // camera device index
			int idx2 // camera profile index
	) {
		// An out-of-range device or profile index gives null with a warning.
		if (idx >= cameras.length) {
			Log.w("shi3a", "getProfile(): invalid camera index " + idx);
			return null;
		}

		CameraPreviewCallback[] p = cameras[idx];
		if (idx2 >= p.length) {
			Log.w("shi3a",
					"getProfile(): invalid profile index " + idx + " / " + idx2);
			return null;
		}
		return p[idx2];
	}

	/**
	 * Swaps the odd rotation values and leaves 0 and 2 as they are. Example: 1 + 2 = 3, and 3 & 3
	 * = 3; 3 + 2 = 5, and 5 & 3 = 1.
	 */
	static public int getCurrentRo() {
		WindowManager common = (WindowManager) shi3aCtx.g_pCtx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = common.getDefaultDisplay();
		int rotation = display.getRotation();
		if ((rotation & 1) != 0) {
			rotation += 2;
			rotation &= 3;
		}
		return rotation;
	}
	
	/**
	 * Property codes are 0 for facing, 1 for profile count, 2 for width, 3 for height, 4 for
	 * preview format, and 10 for the number of fps ranges. 100+i gives the minimum and 200+i the
	 * maximum of range i. Anything else, or any failure, returns -1. Example: 201 returns the
	 * maximum of range 1 only when there are at least two ranges.
	 */
	static public int getProp(
			int idx, 	// camera device index
			int idx2, 	// camera profile index
			int what	// property index
		) {

		// The first query runs init on the caller's thread, which can block while the permission
		// request is pending.
		if (cameras == null)
			camera.init();
		if (cameras == null) {
			return -1;
		}
		int ret = -1;
		if (cameras.length <= idx) {
			Log.w("shi3a", "getProp camera invalid " + idx + "/" + idx2 + "/" + what);
			return ret;
		}

		try {
			if (what == 1) {
				return cameras[idx].length;
			}

			CameraPreviewCallback pProfile = getProfile(idx, idx2);
			if (pProfile == null) {
				Log.w("shi3a", "getProp profile invalid " + idx + "/" + idx2 + "/" + what);
				return ret;
			}

			if (what == 0) {
				return pProfile.facing;
			}

			if (what == 2) {
				return pProfile.previewSize.width;
			}
			if (what == 3) {
				return pProfile.previewSize.height;
			}

			if (what == 4) {
				return pProfile.parameters.getPreviewFormat();
			}

			List<int[]> fps = pProfile.parameters.getSupportedPreviewFpsRange();

			if (what == 10) {
				return fps.size();
			}

			if (what >= 100 && what < 100 + fps.size()) {
				int i = what - 100;
				return fps.get(i)[0];
			}
			if (what >= 200 && what < 200 + fps.size()) {
				int i = what - 200;
				return fps.get(i)[1];
			}

		} catch (Throwable e) {
			Log.w("shi3a",
					"getProp " + idx + "/" + idx2 + "/" + what + "   " + e);
			return ret;
		}

		Log.w("shi3a", "getProp unknown " + idx + "/" + idx2 + "/" + what);

		return ret;
	}

	static public int numberOfCameras() {

		return Camera.getNumberOfCameras();
	}

	static public void stopCapture(

			int idx, // camera device index
			int idx2 // camera profile index
	)

	{
		CameraPreviewCallback pProfile = getProfile(idx, idx2);
		if (pProfile == null)
			return;

		synchronized (pProfile) {
			try {
				if (pProfile.camera != null) {
					pProfile.camera.stopPreview();
					pProfile.camera.setPreviewTexture(null);
					pProfile.camera.setPreviewCallbackWithBuffer(null);
					pProfile.camera.release();
					pProfile.camera = null;
				}
				pProfile.surfaceTexture = null;

				// Native code is told the texture is gone even when no camera was open.
				onFrameTexIsDestroyed(pProfile.cameraId);
				Log.i("shi3a", "CameraProfile::stop ok");
			} catch (Throwable ip) {
				Log.w("shi3a", "CameraProfile::stop() exception " + ip);
			}
		}
	}

	static public void startCapture(
		    long ndkHndl,
			int idx, // camera device index
			int idx2, // camera profile index
			int flags,
			int extended)
	{
		CameraPreviewCallback pProfile = getProfile(idx, idx2);
		if (pProfile == null)
			return;

		// Any positive flags value selects transform mode, in which no byte-buffer preview
		// callback is installed.
		boolean bTransform = (flags > 0);
		synchronized (pProfile) {
			try {
				Log.w("shi3a",
						"CameraProfile::start " + pProfile.cameraId + ":"
								+ pProfile.profileIndex + "  " + pProfile.previewSize.width
								+ "x" + pProfile.previewSize.height);
				/// We create here an SurfaceTexture and we wait
				/// until it is available
				pProfile.surfaceTexture = new SurfaceTex(bTransform);
				// A null texture skips opening the camera and leaves surfaceTexture set.
				SurfaceTexture s = pProfile.surfaceTexture.awaitTex();
				if (s != null) {
					long id = onFrameTexIsCreated( //
							ndkHndl, //
							pProfile.cameraId, //
							pProfile.surfaceTexture, //
							pProfile.previewSize.width, //
							pProfile.previewSize.height, bTransform);
					pProfile.surfaceTexture.setNdkId(id);
					
					pProfile.parameters.setPreviewSize(pProfile.previewSize.width,
							pProfile.previewSize.height);
					// deviceId holds the original device index set in init. cameraId is the position
					// after sorting and can differ from it.
					pProfile.camera = Camera.open(pProfile.deviceId);
					pProfile.camera.setParameters(pProfile.parameters);
					pProfile.camera.setPreviewTexture(s);

					if (!bTransform) {
						// One callback buffer of height × width × getBitsPerPixel bytes is queued;
						// for example, 640×480 NV21 at 12 bits per pixel gives 3,686,400 bytes.
						byte[] buf = new byte[pProfile.previewSize.height
								* pProfile.previewSize.width
								* ImageFormat.getBitsPerPixel(
										pProfile.parameters.getPreviewFormat())];
						pProfile.camera.addCallbackBuffer(buf);
						pProfile.camera.setPreviewCallbackWithBuffer(pProfile);
					}

					pProfile.camera.startPreview();
					Log.i("shi3a",
							"CameraProfile::start ok "
									+ pProfile.previewSize.height + "x"
									+ pProfile.previewSize.width + " focus:"
									+ pProfile.parameters.getFocusMode());
				}
			} catch (Throwable ip) {
				Log.w("shi3a",
						"CameraProfile::startCamera() exception "
								+ pProfile.cameraId + ":" + pProfile.profileIndex + " "
								+ pProfile.previewSize.height + "x"
								+ pProfile.previewSize.width + "   " + ip);
			}
		}
	}

	static public void init() {
		int nCameras = camera.numberOfCameras();
		if (nCameras <= 0)
			return;

		try {
			boolean ok = shi3aCtx.checkPermission(1, Manifest.permission.CAMERA);
			if (!ok) {
				Log.i("shi3a", "Camera asking permission... ");
				// Wait for the permission request to be answered
				int result = 0;
				// Polls every 20 ms. The slot stays 0 until the request is answered, and its sign
				// then decides whether init continues.
				while ((result = shi3aCtx.permissions[1]) == 0) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
					}
				}
				if (result < 0) {
					Log.i("shi3a", "Camera permission is denied");
					return;
				}
				Log.i("shi3a", "Camera permission is granted");
			}
			camera.cameras = new CameraPreviewCallback[nCameras][];
			for (int idx = 0; idx < nCameras; idx++) {
				Camera pCamera = Camera.open(idx);
				Camera.Parameters parameters = pCamera.getParameters();

				// Each supported preview size becomes one profile, in the order the list gives
				// them.
				java.util.List<Camera.Size> listsize = parameters.getSupportedPreviewSizes();
				ListIterator<Camera.Size> it = listsize.listIterator();
				int nProfiles = listsize.size();
				camera.cameras[idx] = new CameraPreviewCallback[nProfiles];
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(idx, info);

				// Continuous-picture focus is preferred, then continuous-video; otherwise the
				// default mode stays.
				List<String> modes = parameters.getSupportedFocusModes();
				if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				for (int idx2 = 0; idx2 < nProfiles; idx2++) {
					CameraPreviewCallback pProfile = camera.cameras[idx][idx2] = new CameraPreviewCallback();
					pProfile.deviceId = idx;
					pProfile.profileIndex = idx2;
					pProfile.facing = info.facing;
					pProfile.previewSize = it.next();
					// All profiles of one device share this single Parameters object, so
					// setPreviewSize in startCapture changes it for every sibling profile.
					pProfile.parameters = parameters;
				}
				pCamera.release();
			}

			///// Arrange cameras by facing: do a small simple sort
			for (int idx = 0; idx < nCameras - 1; idx++) {
				// Selection sort on the facing of each device's first profile, with lower values
				// first, so back cameras (0) come before front cameras (1). A device with no
				// preview sizes has no profile 0, so the comparison throws and the catch below
				// clears the table.
				int ofs = idx;
				for (int idx2 = idx + 1; idx2 < nCameras; idx2++) {
					if (cameras[ofs][0].facing > cameras[idx2][0].facing) {
						ofs = idx2;
					}
				}
				CameraPreviewCallback srcs[];
				srcs = cameras[ofs];
				cameras[ofs] = cameras[idx];
				cameras[idx] = srcs;
			}

			// After sorting, each profile's cameraId becomes its device's slot in cameras, the
			// index that getProfile callers pass.
			for (int idx = 0; idx < nCameras; idx++) {
				for (int idx2 = 0; idx2 < camera.cameras[idx].length; idx2++) {
					camera.cameras[idx][idx2].cameraId = idx;
				}
			}

		} catch (Throwable ip) {
			// Any failure discards the partly built table, so a later getProp call runs init
			// again.
			camera.cameras = null;
			Log.w("shi3a", "Camera::init() exception " + ip);
		}
	}
}
