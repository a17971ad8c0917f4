/*
 * Lists the device cameras and their preview sizes as a table of profiles, answers numeric
 * property queries about them, and starts or stops preview capture into a texture whose creation
 * and destruction are reported to native code. getProp fills the table lazily through init, which
 * may block until the camera permission is answered. startCapture and stopCapture find profiles
 * with getProfile and lock on the profile, so a start and a stop of the same profile do not
 * interleave. Frames stay in the texture in surface mode; otherwise they arrive through preview
 * callbacks handled by the profile itself.
 */
package app.engine;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.WindowManager;

import java.util.List;
import java.util.ListIterator;

@androidx.annotation.Keep
public class camera {

    /**
     * Indexed [camera][profile] after sorting by facing; null until init succeeds, and reset to
     * null if init throws.
     */
    private static CameraProfile[][] cameras;

    public static native void onFrame(int cameraIndex, byte[] data);

    public static native void onRotation(int rotation);

    public static native long onFrameTexIsCreated(long myref, int cameraIndex, SurfaceTex tex, int width, int height, boolean surface);

    public static native void onFrameTexIsDestroyed(int cameraIndex);

    /**
     * Returns 0 when the camera service throws, which makes init leave the table null.
     */
    public static int numberOfCameras(){
        try {
            return Camera.getNumberOfCameras();
        }
        catch (Throwable e)
        {
            Log.w("shi3a", "Camera::numberOfCameras() exception "+ e);
        }
        return 0;
    }

    /**
     * Property codes: 0 facing, 1 profile count, 2 width, 3 height, 4 preview format, 10 fps range
     * count, 100+i and 200+i the lower and upper bound of range i. For example, 201 gives the
     * upper bound of the second range. Every failure or unknown code yields -1.
     */
    public static int getProp(int cameraIndex, int profileIndex, int what){
        if (cameras == null)
            init();

        if (cameras == null)
            return -1;

        if (cameras.length <= cameraIndex)
        {
            Log.w("shi3a", "getProp camera invalid "+cameraIndex+"/"+profileIndex+"/"+what );
            return -1;
        }

        try {
            // The count needs only the camera, so profileIndex is not checked for this code.
            if (what == 1)
                return cameras[cameraIndex].length;

            CameraProfile cap = getProfile(cameraIndex, profileIndex);

            if (cap == null) {
                Log.w("shi3a", "getProp profile invalid "+cameraIndex+"/"+profileIndex+"/"+what );
                return -1;
            }

            if (what == 0) {
                return cap.facing;
            }

            if (what == 2) {
                return cap.size.width;
            }

            if (what == 3) {
                return cap.size.height;
            }
            if (what == 4) {
                return cap.parameters.getPreviewFormat();
            }
            List<int[]> FpsRange = cap.parameters.getSupportedPreviewFpsRange();
            if (what == 10) {
                return FpsRange.size();
            }

            if (what >= 100 && what < 100 + FpsRange.size()) {
                return FpsRange.get(what - 100)[0];
            }
            if (what >= 200 && what < 200 + FpsRange.size()) {
                return FpsRange.get(what - 200)[1];
            }
        }
        catch(Throwable e){ Log.w("shi3a", "getProp "+cameraIndex+"/"+profileIndex+"/"+what+"   "+e);return -1; }

        Log.w("shi3a", "getProp unknown "+cameraIndex+"/"+profileIndex+"/"+what);
        return -1;
    }

    /**
     * Returns null and logs when either index is past the end of its array or the table is not
     * built; unlike getProp, it never calls init itself.
     */
    public static CameraProfile getProfile(int cameraIndex, int profileIndex) {
        if(cameras != null && cameraIndex < cameras.length) {
            CameraProfile[] profiles = cameras[cameraIndex];
            if(profileIndex < profiles.length)
               return profiles[profileIndex];
            else
                Log.w("shi3a", "getProfile(): invalid profile index "+cameraIndex+" / "+profileIndex);
        }
        else
            Log.w("shi3a", "getProfile(): invalid camera index "+cameraIndex);

        return null;
    }

    static public void startCapture(long myref, int cameraIndex, int profileIndex, int what, int flags) {

        CameraProfile cap = getProfile(cameraIndex, profileIndex);
        if( cap == null )
            return;

        // A positive what requests surface mode, where frames stay in the texture; otherwise the
        // byte-buffer callback path is set up below.
        boolean surface = what > 0;
        synchronized(cap)
        {
            try {
                Log.w("shi3a", "CameraProfile::start "+cap.index+":"+cap.profileIndex+"  "+cap.size.width + "x" + cap.size.height);

                cap.surfaceTex = new SurfaceTex(surface);
                // Native code learns of the texture before the camera opens, and the id it returns
                // is stored on the SurfaceTex; if no SurfaceTexture is obtained, nothing is
                // opened.
                SurfaceTexture st = cap.surfaceTex.awaitTex();
                if (st != null) {
                    long tex = onFrameTexIsCreated(myref, cap.index, cap.surfaceTex, cap.size.width, cap.size.height, surface);
                    cap.surfaceTex.setNdkId(tex);

                    // The Parameters object is shared by all profiles of one camera, so the
                    // preview size is set on it just before it is applied to the newly opened
                    // device.
                    cap.parameters.setPreviewSize( cap.size.width, cap.size.height );
                    cap.device = Camera.open( cap.cameraId );
                    cap.device.setParameters( cap.parameters );

                    cap.device.setPreviewTexture(st);

                    if(!surface)
                    {
                        // A single buffer is queued, sized height × width × the format's bits per
                        // pixel, and the profile itself is registered as the callback.
                        byte[] cbbuf =
                                new byte[ cap.size.height * cap.size.width *
                                        ImageFormat.getBitsPerPixel(cap.parameters.getPreviewFormat())];
                        cap.device.addCallbackBuffer(cbbuf);
                        cap.device.setPreviewCallbackWithBuffer(cap);
                    }
                    cap.device.startPreview();

                    Log.i("shi3a", "CameraProfile::start ok "+cap.size.height + "x" + cap.size.width+" focus:"+cap.parameters.getFocusMode());
                }
            }
            catch(Throwable e){ Log.w("shi3a", "CameraProfile::startCamera() exception "+cap.index+":"+cap.profileIndex+" "+cap.size.height + "x" + cap.size.width +"   "+ e); }
        }
    }

    /**
     * Tears down in order: stop the preview, detach the texture and callback, then release the
     * device. A repeated stop skips the device part but still reports texture destruction to
     * native code.
     */
    static public void stopCapture(int cameraIndex, int profileIndex) {
        CameraProfile cap = getProfile(cameraIndex, profileIndex);
        if( cap == null )
            return;

        synchronized(cap) {
            try {
                if (cap.device != null) {
                    cap.device.stopPreview();
                    cap.device.setPreviewTexture(null);
                    cap.device.setPreviewCallbackWithBuffer(null);
                    cap.device.release();
                    cap.device = null;
                }
                cap.surfaceTex = null;
                onFrameTexIsDestroyed(cap.index);
                Log.i("shi3a", "CameraProfile::stop ok");
            }
            catch(Throwable e){ Log.w("shi3a", "CameraProfile::stop() exception "+e); }
        }
    }

    /**
     * Opens each camera once to read its preview sizes, info and focus modes, builds one profile
     * per size, then releases it. The table is assigned before the loop, so a failure part-way
     * resets it to null in the catch.
     */
    public static void init() {
        int numCameras = camera.numberOfCameras();
        if(numCameras > 0) {
            try {
                if (!shi3aCtx.checkPermission(1, Manifest.permission.CAMERA)) {
                    Log.i("shi3a", "Camera asking permission... ");

                    // wait until the permission request is answered
                    while (shi3aCtx.permissions[1] == 0) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                        }
                    }

                    // A negative permission value means denied and leaves the table null; a
                    // positive value continues.
                    if (shi3aCtx.permissions[1] < 0) {
                        Log.i("shi3a", "Camera permission is denied");
                        return;
                    }
                    Log.i("shi3a", "Camera permission is granted");
                }
                cameras = new CameraProfile[numCameras][];
                CameraProfile cap;
                for(int i = 0;i < numCameras ;i++){
                    Camera camera = Camera.open(i);
                    Camera.Parameters param = camera.getParameters();
                    List<Camera.Size> sl = param.getSupportedPreviewSizes();
                    ListIterator<Camera.Size> it = sl.listIterator();
                    int o=sl.size();
                    cameras[i] = new CameraProfile[o];

                    Camera.CameraInfo ci = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, ci);

                    // Continuous-picture focus is preferred and continuous-video is the fallback;
                    // otherwise the default focus mode is kept.
                    List<String> fm = param.getSupportedFocusModes();
                    if(fm.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                        param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    else if(fm.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                        param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

                    for(int s = 0;s < o ;s++){
                        cameras[i][s] = new CameraProfile();
                        cap = cameras[i][s];
                        cap.cameraId = i;
                        cap.profileIndex = s;
                        cap.facing = ci.facing;
                        cap.size = it.next();
                        cap.parameters = param;
                    }
                    camera.release();
                }
                //sort cameras by facing
                for(int i=0; i < numCameras-1; i++){
                    // Selection sort on the first profile's facing value. Only whole rows move, so
                    // each profile keeps its cameraId while index is renumbered below to the
                    // sorted position.
                    int min=i;
                    for(int i2=i+1; i2 < numCameras; i2++)
                        if(cameras[min][0].facing > cameras[i2][0].facing)
                            min=i2;
                    CameraProfile[] tmp;
                    tmp=cameras[min];cameras[min]=cameras[i];cameras[i]=tmp;
                }
                for(int i=0;i < numCameras;i++)
                    for(int s=0; s< cameras[i].length; s++){
                        cameras[i][s].index=i;
                    }

            }
            catch(Throwable e){ cameras = null; Log.w("shi3a", "Camera::init() exception "+ e); }
        }
    }

    /**
     * Swaps rotation codes 1 and 3 and keeps 0 and 2: for 1, 1+2 gives 3; for 3, 5 & 3 gives 1.
     */
    public static int getCurrentRo(){
        int degrees = ((WindowManager)shi3aCtx.g_pCtx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if((degrees & 1) != 0){ degrees += 2; degrees &= 3; }
        return degrees;
    }

}
