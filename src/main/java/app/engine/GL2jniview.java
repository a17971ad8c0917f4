/*
 * Hosts a surface on which native code renders through one EGL context shared by all instances,
 * each view drawing on its own render thread. attachCurrentThread starts that thread,
 * requestRender wakes it to draw a frame, and detachCurrentThread clears m_Thread so the thread
 * sees it was replaced and exits. Before drawing, the thread waits for the surface callbacks,
 * which only set flags, and for any earlier owner of the context to finish. Touch, wheel and
 * keyboard input go to static handlers in shi3a.
 */
package app.engine;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import annotation.RowClickListener;

import javax.microedition.khronos.egl.EGLSurface;

@RowClickListener
public class GL2jniview extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	/**
	 * Guards sCtxOwner and sOwnerView, which name the one thread and view holding the shared
	 * context; waiters sleep on it and releaseContext wakes them.
	 */
	private static final Object sCtxLock=new Object();
	private static Thread sCtxOwner;
	private static GL2jniview sOwnerView;
	private final Object g_GLSyncObject = new Object();
	/**
	 * The live render thread; a thread that finds it is not this value treats itself as stopped,
	 * and null means no thread should run.
	 */
	private Thread m_Thread = null;
	private boolean g_bRender = false;
	/**
	 * -1 until the first surfaceChanged, 1 after a change, 0 once the render thread has taken it.
	 */
	private int g_nSurfaceChanged = -1;
	private boolean g_bSurface = false;
	private GL2jniview pThis = this;
	private GLInputConnection g_pIc;

	public GL2jniview(Context context)
	{
		super(context);

		g_pIc = new GLInputConnection(this, false);
		g_pIc.state = 0;
		setFocusableInTouchMode(true);

		EglSharedContext.initialize();

		getHolder().addCallback(this);
	}
	private boolean acquireContext()
	{
		synchronized (sCtxLock)
		{
			// Waits up to 3 s, in rounds of at most 50 ms so an owner thread that dies is noticed
			// even without a notify; each round asks another owning view to stop its thread, and
			// on timeout the context is taken anyway.
			final long tLimit = System.currentTimeMillis() + 3_000;
			while (sCtxOwner != null
				&& sCtxOwner != Thread.currentThread()
				&& sCtxOwner.isAlive())
			{
				if (sOwnerView != null && sOwnerView != this)
					sOwnerView.detachCurrentThreadPrivate();

				final long tLeft = tLimit - System.currentTimeMillis();
				if (tLeft <= 0)
				{
					shi3aCtx.shLog(80, " GL !!!!! previous GL thread still holds the context");
					break;
				}
				try
				{
					sCtxLock.wait(Math.min(tLeft, 50));
				}
				catch (InterruptedException ignored)
				{
				}
				// Gives up when this thread was itself detached or replaced while waiting.
				if (stopRequested())
					return false;
			}

			sCtxOwner = Thread.currentThread();
			sOwnerView = this;
			return true;
		}
	}
	private static void releaseContext()
	{
		synchronized (sCtxLock)
		{
			if (sCtxOwner == Thread.currentThread())
			{
				sCtxOwner = null;
				sOwnerView = null;
			}
			sCtxLock.notifyAll();
		}
	}
	private boolean stopRequested()
	{
		synchronized(g_GLSyncObject)
		{
			return (m_Thread != Thread.currentThread());
		}
	}
	public void run()
	{
		final long tLimit = System.currentTimeMillis() + 500;
		// Waits for surfaceCreated and surfaceChanged. A created surface alone also ends the wait.
		// After 500 ms it quits only if detached or replaced, otherwise it keeps polling.
		while (!g_bSurface || g_nSurfaceChanged < 0)
		{
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException ignored)
			{
			}
			if (g_bSurface) break;
			if (System.currentTimeMillis() < tLimit) continue;
			synchronized(g_GLSyncObject)
			{
				if (m_Thread != Thread.currentThread())
				{
					shi3aCtx.shLog(48, "Egl run breaked before started");
					return;
				}
			}
		}

		if (!acquireContext())
		{
			releaseContext();
			shi3aCtx.shLog(48, "Egl run breaked before the context");
			return;
		}

		try { runL(); } finally { releaseContext(); }
	}
	private void runL()
	{
		// Cleared before the first surface is made, so a change already reported is covered by
		// that new surface.
		g_nSurfaceChanged = 0;
		EGLSurface Surface = makeCurrentSurface();
		// Retries up to 100 times, 20 ms apart, about 2 s, unless the thread is stopped.
		for (int i = 0; Surface == null && i < 100 && !stopRequested(); ++i)
		{
			try { Thread.sleep(20); } catch (InterruptedException ignored) {}
			Surface = makeCurrentSurface();
		}
		if (Surface == null)
			Log.e("shi3a","                       CGLRunnable: EglSharedContext.makeSurface failed");
		boolean bFirst = true;
		CThreadStack stack=new CThreadStack("GL");
		while (true)
		{
			// Runs on every wake-up, including those from onSurfaceTexAvail, while drawing happens
			// only when bFirst is set.
			try { SurfaceTex.updateTexImages(); } catch (Throwable t) {
				shi3aCtx.shLog(80, " GL !!!!! SurfaceTex.updateTexImages " + t);
			}

			if (bFirst)
			{
				// A changed or missing surface is destroyed and recreated before drawing.
				if (g_nSurfaceChanged > 0 || Surface == null)
				{
					g_nSurfaceChanged = 0;
					try
					{
						EglSharedContext.detachCurrentThread();
						EglSharedContext.destroySurface(Surface);
						Surface = makeCurrentSurface();
					}
					catch (Throwable t)
					{
						shi3aCtx.shLog(80, " GL !!!!! g_bSurfaceChanged " + t);
						Surface = null;
					}
				}

				if (Surface != null)
				{
					try { glRender(stack.handle); }
					catch (Throwable t)
					{
						shi3aCtx.shLog(80, " GL !!!!! glRender " + t);
					}

					try { EglSharedContext.swapBuffers(Surface); }
					catch (Throwable t)
					{
						shi3aCtx.shLog(80, " GL !!!!! EglSharedContext.swapBuffers " + t);
					}
				}
			}
			bFirst = false;

			synchronized (g_GLSyncObject)
			{
				if(m_Thread != Thread.currentThread())
					break;
				try
				{
					if (!g_bRender)
						g_GLSyncObject.wait(Surface == null? 100 :0);
				}
				catch (InterruptedException ignored)
				{
					Log.e("shi3a", " exception mSyncObject.wait");
				}
				if(m_Thread != Thread.currentThread())
					break;
				// A pending render or a missing surface makes the next round draw or retry; any
				// other wake-up only updates texture images.
				if (g_bRender || Surface == null)
				{
					bFirst = true;
					g_bRender = false;
				}
			}

		}

		try { SurfaceTex.detachTexImages(); }
		catch (Throwable t) {
			shi3aCtx.shLog(80, " GL !!!!! SurfaceTex.detachTexImages " + t);
		}

		// Native cleanup runs while the context is still current, before it is detached and the
		// surface destroyed.
		glOnStopped(stack.handle);
		stack.release();
		EglSharedContext.detachCurrentThread();
		EglSharedContext.destroySurface(Surface);
		shi3aCtx.shLog(48, "CGLRunnable stop");
	}
	private EGLSurface makeCurrentSurface()
	{
		if(!g_bSurface) return null;
		EGLSurface Surface =
			EglSharedContext.makeSurface(0, pThis.getHolder());
		if (Surface == null) return null;
		// A surface that cannot be made current is destroyed so it is not left behind.
		if (!EglSharedContext.makeCurrent(Surface))
		{
			EglSharedContext.destroySurface(Surface);
			return null;
		}
		return Surface;
	}
	@Override
	public InputConnection onCreateInputConnection(EditorInfo info)
	{
		int nKeyboardType=shi3a.nKeyboardType;
		// Keyboard types 1 and 3 share one input type, 2 gets another, and all others a default.
		if(nKeyboardType==1 || nKeyboardType==3)
			info.inputType=2;
		else if(nKeyboardType==2)
			info.inputType=16;
		else
			info.inputType=524433;
		return g_pIc;
	}
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		if(event.getAction()==MotionEvent.ACTION_SCROLL)
		{
			float fWheel=event.getAxisValue(MotionEvent.AXIS_VSCROLL);
			if(fWheel!=0)
				shi3a.onWheel(event.getX(),event.getY(),fWheel*120.0f);
			return true;
		}
		return super.onGenericMotionEvent(event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int nIndex=event.getActionIndex();
		int nId=event.getPointerId(nIndex);
		int nCount=event.getPointerCount();
		switch(event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			shi3a.onTouchBegan(event.getX(nIndex),event.getY(nIndex),nId);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			shi3a.onTouchEnded(event.getX(nIndex),event.getY(nIndex),nId);
			return true;
		case MotionEvent.ACTION_MOVE:
			for(int i=0;i<nCount;i++)
			{
				float x=event.getX(i);
				float y=event.getY(i);
				// report only pointers that moved since the oldest historical sample
				if(event.getHistorySize() <= 0 || x != event.getHistoricalX(i,0) || y != event.getHistoricalY(i,0))
					shi3a.onTouchMoved(x,y,event.getPointerId(i));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			for(int i=0;i<nCount;i++)
				shi3a.onTouchEnded(event.getX(i),event.getY(i),event.getPointerId(i));
			return true;
		}
		return super.onTouchEvent(event);
	}
	public void surfaceCreated(SurfaceHolder holder)
	{
		g_bSurface=true;
	}
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		int nRotation;
		nRotation=shi3a.m_pShi3a.getWindowManager().getDefaultDisplay().getRotation();
		// Swaps the 90 and 270 degree values: ROTATION_90 (1) is passed as 3, ROTATION_270 (3) as
		// 1, while 0 and 180 pass through as 0 and 2.
		if(nRotation==Surface.ROTATION_90)
			nRotation=3;
		else if(nRotation==Surface.ROTATION_270)
			nRotation=1;
		glOnSurfaceChanged(width,height,nRotation);
		// Set after the native call so the render thread recreates its surface on its next drawn
		// frame.
		g_nSurfaceChanged=1;
	}
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		g_bSurface = false;
	}
	public static void attachCurrentThread()
	{
		GL2jniview glView = shi3a.m_pGlView;
		if (glView != null)
			glView.attachCurrentThreadPrivate();
	}
	public static void detachCurrentThread()
	{
		GL2jniview view = shi3a.m_pGlView;
		GL2jniview owner;
		synchronized (sCtxLock) { owner = sOwnerView; }
		if (view != null) view.detachCurrentThreadPrivate();
		// The context owner may be a different view, so its thread is stopped too, letting a new
		// thread acquire the context.
		if (owner != null && owner != view)
			owner.detachCurrentThreadPrivate();
	}
	private void detachCurrentThreadPrivate()
	{
		synchronized(g_GLSyncObject)
		{
			if(m_Thread != null)
			{
				// Does not join; the thread wakes, sees it was replaced, finishes on its own and
				// then releases the context.
				m_Thread = null;
				g_GLSyncObject.notifyAll();
			}
		}
	}
	public static void requestRender()
	{
		GL2jniview glView = shi3a.m_pGlView;
		if (glView != null)
			glView.requestRenderPrivate();
	}
	private void requestRenderPrivate()
	{
		synchronized(g_GLSyncObject)
		{
			g_bRender = true;
			g_GLSyncObject.notifyAll();
		}
	}
	public static void onSurfaceTexAvail()
	{
		GL2jniview glView = shi3a.m_pGlView;
		if (glView == null) return;
		synchronized(glView.g_GLSyncObject)
		{
			// Wakes the render thread without requesting a frame, so it updates texture images but
			// does not redraw.
			glView.g_GLSyncObject.notifyAll();
		}
	}
	private void attachCurrentThreadPrivate()
	{
		synchronized (g_GLSyncObject)
		{
			// A new thread starts only when none is set; one still ending after a detach keeps the
			// context until it finishes, which acquireContext waits for.
			if (m_Thread == null)
			{
				m_Thread = new Thread(this);
				m_Thread.start();
			}
		}
	}
	static public native void glOnSurfaceChanged(int nW,int nH,int nDir);
	static public native void glRender(long pStack);
	static public native void glOnStopped(long pStack);
	static public native void pasteText(String str);
	static public native String getTextBeforeCursor(int type, int size);
	static public native boolean replaceText(int newLen, int diffPos, String text);
	static public native boolean deleteText(int b, int a);
}
