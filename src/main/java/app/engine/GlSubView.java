/*
 * Shows a GL surface whose content is drawn on its own thread, started each time the surface is
 * created. That thread builds an EGL window surface on the view's holder through EglSharedContext,
 * binds it, and clears it to translucent green five times about 100 ms apart, swapping buffers
 * after each clear. It then detaches texture images, unbinds the context and destroys the surface.
 * If surface creation returns null, it logs and exits before binding anything.
 */
package app.engine;

import android.opengl.GLES20;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLSurface;

public final class GlSubView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    @Override
     public final void run() {
       SurfaceHolder surfaceHolder = getHolder();
       // Flags 0 asks for the plain RGBA8888 ES2 config, without the optional recordable attribute
       // that bit 1 adds.
       EGLSurface surface = EglSharedContext.makeSurface(0, surfaceHolder);
       if(surface == null) {
         android.util.Log.e("shi3a","                       CGLRunnable: EglSharedContext.makeSurface failed");
         return;
       }
       EglSharedContext.makeCurrent(surface);

       int i = 0;
       // Five frames at 100 ms sleeps keep the surface on screen for roughly half a second before
       // teardown.
       while(i < 5) {
         android.util.Log.i("shi3a","gl2jnisubview glClear");
         GLES20.glEnable(GLES20.GL_BLEND);
         GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
         // Alpha 0.2 makes the green clear mostly transparent.
         GLES20.glClearColor(0, 1, 0, 0.2f);
         GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
         EglSharedContext.swapBuffers(surface);

         try {Thread.sleep(100);}
         catch (InterruptedException e) {}
         i++;
       }

       // The context is unbound from this thread before its surface is destroyed, so nothing is
       // left bound to a surface that no longer exists.
       SurfaceTex.detachTexImages();
       EglSharedContext.detachCurrentThread();
       EglSharedContext.destroySurface(surface);
       shi3aCtx.shLog(48, "CGLRunnable stop");
     }


  @Override
  public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i_0, int i_1) {
    android.util.Log.i("shi3a","gl2jnisubview surfaceChanged");
  }

  @Override
  public final void surfaceCreated(SurfaceHolder surfaceHolder) {
    ViewGroup.MarginLayoutParams marginLayoutParams;
    android.util.Log.i("shi3a","gl2jnisubview surfaceCreated");
    marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
    // Rendering runs off the UI thread, because run() blocks for the whole clear loop.
    new Thread(this).start();
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
  }

  public GlSubView(android.content.Context context) {
    super(context);
  }
}
