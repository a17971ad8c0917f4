/*
 * Encodes textures to H.264 on a dedicated worker thread and streams the encoded output to native
 * code through the mDelegate handle. createVideoEncoder builds the format and starts a thread with
 * a RunnableTask for the encoder. encodeThread owns the codec, its input surface and an EGL
 * context shared with EglSharedContext. h264SendFrame and encodeThread hand one texture at a time
 * across mSyncObject, and release ends the handshake by setting mStopped.
 */
package app.shell;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

@androidx.annotation.Keep
public class MediaEncoder {
   private long mDelegate=0;
   private android.media.MediaCodec.BufferInfo mBufferInfo;
   private android.media.MediaCodec mEncoder=null;
   private ByteBuffer[] mInputBuffers = null;
   private ByteBuffer[] mOutputBuffers = null;
   /**
    * Texture id of the pending frame, or -1 when none waits; guarded by mSyncObject.
    */
   private int mCurrentTex=-1;
   private Object mSyncObject = new Object();
   private boolean mStopped = false;
   private MediaFormat mFormat = null;
   long t0 = 0;
   long r = 0;



   public static MediaEncoder createVideoEncoder(long delegate, int width, int height, int outFPS, int bitRate) {

   try {
         MediaEncoder m = new MediaEncoder();
         m.mDelegate = delegate;

         Log.i("shi3a", "createVideoEncoder "+width+"x"+height+"@"+outFPS+"    "+bitRate);

         // Returns as soon as the thread is started. The codec is created in encodeThread, so a
         // codec failure shows up as a stopped encoder rather than as null.
         m.mFormat = android.media.MediaFormat.createVideoFormat("video/avc", width, height);

         m.mFormat.setInteger("color-format", 0x7F000789);
         m.mFormat.setInteger("bitrate", bitRate);
         m.mFormat.setInteger("frame-rate", outFPS);
         // The key-frame interval is given in seconds.
         m.mFormat.setInteger("i-frame-interval", 2);

         RunnableTask encToRun = new RunnableTask(2, m);
         Thread thread = new Thread(encToRun);
         thread.start();
         return m;
      }
      catch (Throwable e) {
         Log.e("shi3a", "MediaEncoder createVideEncoder " + e);
         return null;
      }
   }

   final void encodeThread(){
      try {
         mEncoder = MediaCodec.createEncoderByType(mFormat.getString(MediaFormat.KEY_MIME));
         mEncoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      }catch (Throwable e){
         Log.e("shi3a", " exception MediaCodec" + e);
         // Without a codec the worker ends here, stopped, so no sender waits for it.
         release();
         return;
      }

      // The codec's input surface becomes an EGL window surface, and the new context shares
      // objects with EglSharedContext.eglContext so textures made there can be drawn here.
      Surface surface = mEncoder.createInputSurface();
      EGLSurface mEGLSurface = EglSharedContext.makeSurface(1, surface);

      int[] contextAttributes = new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
      EGLContext mEGLContext = ((EGL10)EglSharedContext.egl).eglCreateContext(EglSharedContext.display,
              EglSharedContext.chooseConfig(EglSharedContext.display, 0), EglSharedContext.eglContext, contextAttributes);

      ((EGL10)EglSharedContext.egl).eglMakeCurrent(EglSharedContext.display, mEGLSurface, mEGLSurface, mEGLContext);
      // The codec must be started before its buffer arrays are fetched.
      mEncoder.start();
      mInputBuffers = mEncoder.getInputBuffers();
      mOutputBuffers = mEncoder.getOutputBuffers();
      mBufferInfo = new MediaCodec.BufferInfo();

      // notifyAll releases a sender blocked in h264SendFrame once the previous frame is done.
      // mStopped is checked before and after the wait, so a release() landing in either window
      // ends the loop. A frame sent before the loop is reached is drawn without waiting.
      while(true) {
         synchronized (mSyncObject) {
            mSyncObject.notifyAll();
            if (mStopped)
               break;
            try {
               if (mCurrentTex < 0)
                  mSyncObject.wait();
            } catch (InterruptedException ie) {
               Log.e("shi3a", " exception mSyncObject.wait");
               throw new RuntimeException(ie);
            }
            if (mStopped)
               break;
            // Process data
            if (mCurrentTex >= 0) {
               try {
                  // Draws the texture into the codec surface, swaps buffers to submit it as an
                  // input frame, then pulls any ready output. A failure is logged and the frame
                  // dropped, so the loop goes on.
                  drawFrame(mCurrentTex);
                  EglSharedContext.swapBuffers(mEGLSurface);
                  drainEncoder(false);
               } catch (Throwable e) {
                  Log.e("shi3a", "MediaEncoder drainEncoder "+e);
               }
               // Reset before the next pass, whose notifyAll wakes the sender waiting in
               // h264SendFrame.
               mCurrentTex = -1;
            }
         }
      }

      // Release
      mEncoder.stop();
      mEncoder.release();
      EglSharedContext.detachCurrentThread();
      EglSharedContext.destroySurface(mEGLSurface);
      ((EGL10)EglSharedContext.egl).eglDestroyContext(EglSharedContext.display, mEGLContext);
      surface.release();

   }


   /**
    * Pulls output until the codec has none ready within 10 ms, or until one non-empty encoded
    * buffer has been passed on, so each call forwards at most one frame. Format changes send csd-0
    * and csd-1 as byte arrays.
    */
   private void drainEncoder(boolean endOfStream) {
      final int TIMEOUT_USEC = 10000;

      while (true) {
         int encoderStatus = this.mEncoder.dequeueOutputBuffer(this.mBufferInfo, TIMEOUT_USEC);
         // -1 is the codec's try-again-later status: nothing is ready yet.
         if (encoderStatus == -1) {
            break;
         } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            this.mOutputBuffers = this.mEncoder.getOutputBuffers();
         } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = this.mEncoder.getOutputFormat();

            ByteBuffer b = newFormat.getByteBuffer("csd-0");
            if(b != null)
               onByteArray(mDelegate, b.array(), b.capacity());
            b = newFormat.getByteBuffer("csd-1");
            if(b != null)
               onByteArray(mDelegate, b.array(), b.capacity());
         } else if (encoderStatus < 0) {
            Log.w("shi3a", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            break;
         } else {
            ByteBuffer encodedData = this.mOutputBuffers[encoderStatus];
            // Codec-config buffers get size 0 and so are only released, not forwarded;
            // codec-specific data reaches native code through the format-change branch.
            if ((this.mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
               this.mBufferInfo.size = 0;
            }

            if (this.mBufferInfo.size != 0) {
               if(this.mBufferInfo.offset != 0){
                  Log.d("shi3a", "                                   mBufferInfo.offset");
               }
               onByteBufferDirect(mDelegate, encodedData, this.mBufferInfo.size);
            }
            this.mEncoder.releaseOutputBuffer(encoderStatus, false);
            if (this.mBufferInfo.size != 0)
               break;
         }
      }
   }

   /**
    * Blocks the caller until the worker has taken and drawn the frame, and always returns 0. For
    * example, the sender stores texture 5 and waits; the worker draws 5, sets -1 and notifies on
    * its next pass.
    */
   public int h264SendFrame(int texOes){
      synchronized (mSyncObject) {
         // After release() or a failed setup no worker is left to take the frame.
         if (mStopped)
            return 0;
         // Set input data
         mCurrentTex = texOes;
         mSyncObject.notifyAll();
         try {
            mSyncObject.wait();
         } catch (InterruptedException ie) {
            Log.e("shi3a", " exception mSyncObject.wait");
            throw new RuntimeException(ie);
         }
         mCurrentTex = -1;
      }
      return 0;
   }

   /**
    * Only flags the stop; the worker does the actual teardown after it leaves its loop, and later
    * h264SendFrame calls return at once.
    */
   public void release(){
      synchronized (mSyncObject) {
         mStopped=true;
         mSyncObject.notifyAll();
      }
   }

   public static native void onByteBufferDirect(long delegate, ByteBuffer encodedData, int size);

   public static native void onByteArray(long delegate, byte[] data2, int size);

   public static native void drawFrame(int texOes);

}
