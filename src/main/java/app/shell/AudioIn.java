/*
 * Wraps an AudioRecord that captures 16 kHz mono 16-bit PCM, with optional voice effects chosen by
 * bit flags. prepareRecording waits for the mic permission, builds the recorder and returns its
 * audio session id, or -1 on failure. start or startRecording then begins capture, and record
 * fills a buffer with an exact byte count. stopRecording joins the capture thread before it
 * releases the recorder.
 */
package app.shell;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import java.nio.ByteBuffer;

import androidx.annotation.Keep;

@Keep
public class AudioIn {
    public static int g_nAEEnabled;
    static private final int nSampleRate = 16000;

    /**
     * Passed as the second argument of the native audioIn calls; set by the constructor or by
     * AudioIO.getAudioI.
     */
    long m_pThis;
    Thread pThread = null;
    AudioRecord recorder = null;
    /**
     * Cleared by stopRecording, so a prepareRecording that is still waiting for permission gives
     * up and returns -1.
     */
    boolean bLive = false;

    public AudioIn(long p)
    {
        m_pThis = p;
    }
    public void stopRecording()
    {
        // The flag is cleared under the lock that startRecording holds. The capture thread is then
        // joined, so the recorder is stopped and released only after that thread has ended.
        synchronized (this)
        {
            bLive = false;
        }
        try
        {
            if (pThread != null)
            {
                pThread.join();
            }
        }
        catch (InterruptedException e)
        {
        }
        pThread = null;

        try
        {
            if (recorder != null)
            {
                recorder.stop();
                recorder.release();
                recorder = null;
                Log.i("shi3a", "AudioInput stopped");
            }
        } catch (Exception e)
        {
            Log.w("shi3a", "Error stopping mic " + e);
        }
    }
    public int  prepareRecording()
    {
        if (!shi3aCtx.checkPermission(0, Manifest.permission.RECORD_AUDIO))
        {
            Log.i("shi3a", "Mic asking permission... ");
            int nResult = 0;
            // Polls every 20 ms for the permission result; zero means no answer yet, negative
            // means denied. Each pause waits on this object, so a stopRecording can take the lock
            // that startRecording holds and clear bLive.
            for (;;)
            {
                nResult = shi3aCtx.permissions[0];
                if (nResult != 0) break;

                if (!bLive)
                {
                    Log.i("shi3a", "Mic is stopped before permission is granted");
                    return -1;
                }
                try
                {
                    synchronized (this) { wait(20); }
                }
                catch (InterruptedException e) {}
            }
            if (nResult < 0)
            {
                Log.i("shi3a", "Mic permission is denied");
                return -1;
            }
            Log.i("shi3a", "Mic permission is granted");
        }

        // Effects are the bits set both in shi3a.g_nAE and in the upper 16 bits of g_nAEEnabled: 1
        // echo canceler, 2 gain control, 4 noise suppressor, 8 voice-communication source.
        // Example: g_nAE 9 with g_nAEEnabled 0x90000 gives fAE 9, which selects the voice source
        // plus echo cancelling.
        int fAE = shi3a.g_nAE & (g_nAEEnabled >> 0x10);
        int nMode = MediaRecorder.AudioSource.MIC;
        if ((fAE & 8)!= 0)
        {
            nMode = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        }
        try
        {
            int recBufSize = AudioRecord.getMinBufferSize(nSampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            recorder = new AudioRecord(nMode,
                    nSampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, recBufSize*10);

            if ((fAE & 0xf)!= 0)
            {
                int audioSessionId = recorder.getAudioSessionId();
                if ((fAE & 1) != 0) AcousticEchoCanceler.create(audioSessionId).setEnabled(true);
                if ((fAE & 2) != 0) AutomaticGainControl.create(audioSessionId).setEnabled(true);
                if ((fAE & 4) != 0) NoiseSuppressor.create(audioSessionId).setEnabled(true);
            }

        }
        catch (Exception e)
        {
            Log.w("shi3a", "Error starting mic "+e);
            // Any partly built recorder is released, so recorder stays null and start does
            // nothing.
            if (recorder != null) recorder.release();
            recorder = null;
            return -1;
        }
        Log.i("shi3a", "AudioRecord started audioSource:"+nMode);
        return recorder.getAudioSessionId();
    }
    public void record(byte[] audioData, int nSize)
    {
        int cbWr = 0;
        // Loops because a read may return fewer bytes than asked. On a negative error code it
        // stops early, and the rest of the buffer keeps its earlier contents.
        while (cbWr < nSize)
        {
            int s = recorder.read(audioData, cbWr, nSize-cbWr);
            if (s < 0)
            {
                Log.w("shi3a", "AudioRecord read error "+s);
                break;
            }
            cbWr += s;
        }
    }
    public void start()
    {
        if (recorder != null)
        {
            recorder.startRecording();
        }
    }
    public void startRecording()
    {
        synchronized (this)
        {
            bLive = true;
            prepareRecording();

            // If preparation failed, no capture thread is started and bLive stays true.
            if (recorder == null) return;
            recorder.startRecording();
        }
        Runnable aCaptureLoop = new RunnableTask(0, this);
        pThread = new Thread(aCaptureLoop);
        pThread.start();
    }

    public static native void audioIn(long pGlContext, long m_pThis, ByteBuffer p, int nSize);
    /**
     * Gives native code one speaker buffer and the mic bytes recorded with it, both nSize long,
     * along with the I/O thread's stack handle.
     */
    public static native void audioIn2(long pThreadStack, long m_pThis, byte[] pSpk, byte[] pMic, int nSize);

}
