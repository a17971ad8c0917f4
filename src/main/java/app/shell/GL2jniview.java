/*
 * A SurfaceView that sends touch, wheel and soft-keyboard input to shi3a's static handlers and
 * drives one OpenGL render thread. attachCurrentThread starts that thread, which waits for a
 * surface and makes an EGL surface current. It then loops: update surface textures, rebuild the
 * EGL surface after surfaceChanged, call native glRender, swap buffers and wait. requestRender
 * sets g_bRender and wakes it, while onSurfaceTexAvail wakes it without a render.
 * detachCurrentThread clears m_Thread, and the loop then tears down textures, native state and the
 * EGL surface.
 */
package app.shell;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import javax.microedition.khronos.egl.EGLSurface;

import androidx.annotation.Keep;

@Keep
public class GL2jniview extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
    /**
     * Guards m_Thread and g_bRender, and is the monitor the render thread waits on.
     */
    private final Object g_GLSyncObject = new Object();
    private Thread m_Thread = null;
    private boolean g_bRender = false;

    /**
     * It is -1 until the first surfaceChanged. run sets it to 0 when it builds its surface, and 1
     * asks the loop to rebuild that surface.
     */
    private volatile int g_nSurfaceChanged = -1; // 1 was changed

    private volatile boolean            g_bSurface = false;
    private GL2jniview pThis  = this;
    private GlInputConnection g_pIc;

    public GL2jniview(Context context) {
        super(context);

        g_pIc = new GlInputConnection( GL2jniview.this, false );
        g_pIc.cursorCapsMode = 0;
        setFocusableInTouchMode(true);
        EglSharedContext.initialize();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

    }
    public static native void glRender(long pGlContext);
    public static native void glOnSurfaceChanged(int w, int h, int a);
    public static native void glOnStopped(long pGlContext);


    public static native String getTextBeforeCursor(int length, int flags);
    public static native boolean deleteText(int before, int after);
    public static native boolean replaceText(int before, int after, String p);
    public static native void pasteText(String str);


    /**
     * The static entry points act on the view held in shi3a.m_pGlView.
     */
    public static void attachCurrentThread()
    {
        shi3a.m_pGlView.attachCurrentThreadPrivate();
    }
    private void attachCurrentThreadPrivate()
    {
        synchronized(g_GLSyncObject)
        {
            // Only one render thread runs at a time; attaching while one is active does nothing.
            if (m_Thread != null) return;

            m_Thread = new Thread(this);
            m_Thread.start();
        }
    }
    public static void detachCurrentThread()
    {
        shi3a.m_pGlView.detachCurrentThreadPrivate();
    }
    /**
     * Clearing m_Thread and waking the waiter makes the render loop exit on its next check; a
     * thread that finds m_Thread replaced by a newer one exits as well.
     */
    private void detachCurrentThreadPrivate()
    {
        synchronized(g_GLSyncObject)
        {
            if (m_Thread == null) return;

            m_Thread = null;
            g_GLSyncObject.notifyAll();
        }
    }
    public static void onSurfaceTexAvail()
    {
        GL2jniview glView = shi3a.m_pGlView; // read once: the view may be cleared meanwhile
        if (glView == null) return;
        synchronized(glView.g_GLSyncObject)
        {
            glView.g_GLSyncObject.notifyAll();
        }
    }
    public static void requestRender()
    {
        if (shi3a.m_pGlView != null)
        {
            shi3a.m_pGlView.requestRenderPrivate();
        }
    }
    private void requestRenderPrivate()
    {
        synchronized(g_GLSyncObject)
        {
            g_bRender = true;
            g_GLSyncObject.notifyAll();
        }
    }
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo)
    {
        // Keyboard types 1 and 3 ask for digits and type 2 for a URI; any other type gets
        // visible-password text with suggestions turned off.
        if (shi3a.nKeyboardType == 1 ||
            shi3a.nKeyboardType == 3)
        {
            editorInfo.inputType = InputType.TYPE_CLASS_NUMBER;
        }
        else
        if (shi3a.nKeyboardType == 2)
        {
            editorInfo.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        }
        else
        {
            editorInfo.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        return g_pIc;
    }
@Override
    public boolean onGenericMotionEvent(final MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_SCROLL)
        {
            // process the scroll wheel movement...
            float v = event.getAxisValue(	MotionEvent.AXIS_VSCROLL);
            // Only vertical scrolling is passed on, scaled by 120; the scroll event is consumed
            // even when v is 0.
            if (v != 0) shi3a.onWheel(event.getX(), event.getY(), v * 120);
            return true;
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int h;
        // Down and up events carry one changed pointer, found by the action index; move and cancel
        // cover every pointer.
        int nCheck = event.getActionIndex();
        int nCheckId = event.getPointerId(nCheck);
        int nCount = event.getPointerCount();
        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                shi3a.onTouchBegan(event.getX(nCheck), event.getY(nCheck), nCheckId);
                return true;
            case MotionEvent.ACTION_MOVE:
                for (h = 0; h < nCount; h++)
                {
                    float x = event.getX(h);
                    float y = event.getY(h);
                    // A pointer whose position equals its first historical sample in this batch is
                    // skipped.
                    if (event.getHistorySize() > 0 && x ==event.getHistoricalX(h, 0) && y ==event.getHistoricalY(h, 0)) continue;

                    shi3a.onTouchMoved(x, y, event.getPointerId(h));
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                shi3a.onTouchEnded(event.getX(nCheck), event.getY(nCheck), nCheckId);
                return true;

            case MotionEvent.ACTION_CANCEL:
                for (h = 0; h < nCount; h++)
                {
                    shi3a.onTouchEnded(event.getX(h), event.getY(h), event.getPointerId(h));
                }
                return true;

        }
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        g_bSurface = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        g_bSurface = false;
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int w, final int h)
    {
       // ROTATION_90 and ROTATION_270 are swapped, so 1 becomes 3 and 3 becomes 1, while 0 and 180
       // pass through as 0 and 2.
       int r = shi3a.m_pShi3a.getWindowManager ().getDefaultDisplay().getRotation();

       if (r==Surface.ROTATION_90) r = 3;
       else
       if (r==Surface.ROTATION_270) r = 1;

       glOnSurfaceChanged(w, h, r);

       // Set after the native call, so the render thread rebuilds its EGL surface on its next
       // rendering pass.
       g_nSurfaceChanged = 1;
    }

    @Override
    public void run()
    {
        // Waits for a surface; after 500 ms it also gives up if the thread was detached or replaced.
        long t0 = System.currentTimeMillis() + 500;
        while (g_bSurface == false || g_nSurfaceChanged < 0  )
        {
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e) {}

            if (g_bSurface) break;

            if (System.currentTimeMillis() < t0) continue;
            synchronized (g_GLSyncObject)
            {
                if (m_Thread != Thread.currentThread())
                {
                    shi3aCtx.shLog(48, "Egl run breaked before started");
                    return;
                }
            }
        }
        // The surface made next already matches the holder, so any earlier change is dropped.
        g_nSurfaceChanged = 0;

        // Starts true so that the first pass renders without waiting for a request.
        boolean bRender = true;
        EGLSurface surface = EglSharedContext.makeSurface(0, pThis.getHolder());
        if (surface == null)
        {
            Log.e("shi3a", "                       CGLRunnable: EglSharedContext.makeSurface failed");
            return;
        }


        EglSharedContext.egl.eglMakeCurrent(EglSharedContext.display, surface, surface, EglSharedContext.eglContext);

        CThreadStack threadStackGl = new CThreadStack("GL");
        for (;;)
        {
            try
            {
                // Runs on every wake, including wakes from onSurfaceTexAvail that render nothing;
                // a failure here is logged and the loop goes on.
                SurfaceTex.updateTexImages();
            }
            catch (Throwable e)
            {
                shi3aCtx.shLog(80," GL !!!!! SurfaceTex.updateTexImages "+e);
            }

            if (bRender)
            {
                // Rebuilds the EGL surface by detaching, destroying and recreating it; an
                // exception is logged and the flag is cleared anyway.
                if (g_nSurfaceChanged > 0)
                {
                    try
                    {
                        EglSharedContext.detachCurrentThread();
                        EglSharedContext.destroySurface(surface);
                        surface = EglSharedContext.makeSurface(0, pThis.getHolder());
                        EglSharedContext.egl.eglMakeCurrent(EglSharedContext.display, surface, surface, EglSharedContext.eglContext);
                    }
                    catch (Throwable e)
                    {
                        shi3aCtx.shLog(80," GL !!!!! g_bSurfaceChanged "+e);
                    }
                    g_nSurfaceChanged = 0;
                }
                try
                {
                    // The thread-stack handle is created once on this thread and passed to every
                    // native render call.
                    glRender(threadStackGl.handle);
                }
                catch (Throwable e)
                {
                    shi3aCtx.shLog(80," GL !!!!! glRender "+e);
                }

                try
                {
                    EglSharedContext.egl.eglSwapBuffers(EglSharedContext.display, surface);
                    EglSharedContext.checkEglError("eglSwapBuffers");
                }
                catch (Throwable e)
                {
                    shi3aCtx.shLog(80," GL !!!!! EglSharedContext.swapBuffers "+e);
                }
            }

            synchronized (g_GLSyncObject)
            {
                // A request that arrived during rendering leaves g_bRender set, so the wait is
                // skipped and the thread renders again. A wake without a request leaves bRender
                // false, so the next pass only updates textures.
                if (m_Thread == Thread.currentThread())
                {
                    try
                    {
                        if (!g_bRender) g_GLSyncObject.wait();
                    }
                    catch (InterruptedException e)
                    {
                        Log.e("shi3a", " exception mSyncObject.wait");
                    }

                    // Checked again after waking, because detachCurrentThread may have cleared or
                    // replaced m_Thread during the wait.
                    if (m_Thread == Thread.currentThread())
                    {
                        bRender = g_bRender;
                        g_bRender = false;
                        continue;
                    }
                }
            }

            // Reached only once this thread is no longer m_Thread; textures and native GL state
            // are released first, then the EGL surface.
            SurfaceTex.detachTexImages();

            glOnStopped(threadStackGl.handle);
            threadStackGl.destroy();

            EglSharedContext.detachCurrentThread();
            EglSharedContext.destroySurface(surface);

            shi3aCtx.shLog(48,"CGLRunnable stop");
            break;
        }
    }
}
