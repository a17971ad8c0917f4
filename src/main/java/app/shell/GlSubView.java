/*
 * A SurfaceView that, once its surface exists, starts a worker thread which binds the shared EGL
 * context to an EGL surface built from this view's holder. The thread clears the surface to
 * translucent green five times, swapping buffers each time. It then releases texture images,
 * unbinds the context and destroys the surface before exiting. No state persists between runs;
 * each surfaceCreated call starts a fresh thread.
 */
package app.shell;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLSurface;

public final class GlSubView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.i("shi3a", "gl2jnisubview surfaceCreated");

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();

        // Drawing runs off the UI thread; run() reads the holder itself, so nothing is passed in.
        new Thread(this).start();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        Log.i("shi3a", "gl2jnisubview surfaceChanged");

    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    public void run()
    {
        SurfaceHolder holder = this.getHolder();
        EGLSurface surface = EglSharedContext.makeSurface(0, holder);
        if (surface == null) {
            Log.e("shi3a", "                       CGLRunnable: EglSharedContext.makeSurface failed");
            return;
        }

        // GL calls below target whatever context is current on this thread, so this must succeed
        // before any glClear.
        EglSharedContext.egl.eglMakeCurrent(EglSharedContext.display, surface, surface, EglSharedContext.eglContext);

        for (int i = 0; i < 5; i++)
        {
            Log.i("shi3a", "gl2jnisubview glClear");

            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glClearColor(0.0f, 1.0f, 0.0f, 0.2f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            EglSharedContext.egl.eglSwapBuffers(EglSharedContext.display, surface);
            EglSharedContext.checkEglError("eglSwapBuffers");
            try {
                Thread.sleep(100);
            } catch (InterruptedException error) {
            }
        }

        SurfaceTex.detachTexImages();
        EglSharedContext.detachCurrentThread();
        EglSharedContext.destroySurface(surface);
        shi3aCtx.shLog(48, "CGLRunnable stop");
    }

    public GlSubView(Context outerContext)
    {
        super(outerContext);
    }
}
