package app.shell;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera texture: created on the GL thread by updateTexImages, filled by the camera; each new
 * frame wakes the GL view, whose next pass latches it.
 */
public final class SurfaceTex implements SurfaceTexture.OnFrameAvailableListener {
    private static final List<SurfaceTex> all = new ArrayList<>();

    public final boolean transform;
    public final float[] matrix = new float[16];
    public SurfaceTexture texture;
    public int texId;
    public long ndkId;
    public FrameState state = FrameState.Idle;

    public SurfaceTex(boolean transform) {
        this.transform = transform;
        synchronized (all) {
            all.add(this);
        }
        GL2jniview.onSurfaceTexAvail();
    }

    /** Blocks until the GL thread has created the texture; null once it was released instead. */
    public synchronized SurfaceTexture awaitTex() throws InterruptedException {
        while (texture == null && state != FrameState.Released)
            wait();
        return texture;
    }

    public void setNdkId(long id) {
        ndkId = id;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            state = FrameState.FrameIsAvailable;
        }
        GL2jniview.onSurfaceTexAvail();
    }

    /** On the GL thread: creates the textures asked for and latches each frame that arrived. */
    public static void updateTexImages() {
        synchronized (all) {
            for (SurfaceTex tex : all) {
                synchronized (tex) {
                    if (tex.texture == null) {
                        int[] id = new int[1];
                        GLES20.glGenTextures(1, id, 0);
                        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id[0]);
                        tex.texId = id[0];
                        tex.texture = new SurfaceTexture(id[0]);
                        tex.texture.setOnFrameAvailableListener(tex);
                        tex.notifyAll();
                    } else if (tex.state == FrameState.FrameIsAvailable) {
                        tex.texture.updateTexImage();
                        tex.texture.getTransformMatrix(tex.matrix);
                        tex.state = FrameState.Idle;
                    }
                }
            }
        }
    }

    /** On the GL thread before its context goes: releases every texture and wakes their waiters. */
    public static void detachTexImages() {
        synchronized (all) {
            for (SurfaceTex tex : all) {
                synchronized (tex) {
                    if (tex.texture != null) {
                        tex.texture.release();
                        GLES20.glDeleteTextures(1, new int[]{tex.texId}, 0);
                    }
                    tex.state = FrameState.Released;
                    tex.notifyAll();
                }
            }
            all.clear();
        }
    }
}
