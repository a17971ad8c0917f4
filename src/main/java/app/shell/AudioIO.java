/*
 * Coordinates full-duplex audio for native code by keeping a bitmask of the active sides, mic and
 * speaker. When both bits become set, start stops the separate recording and playback and runs
 * threadIO on a new thread. That thread pairs each queued speaker buffer with a mic read of the
 * same length and hands both to native audioIn2. play queues data only while both bits are set.
 * stop clears a bit, joins the thread and resumes one single-direction path.
 */
package app.shell;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.LinkedList;

import androidx.annotation.Keep;

@Keep
public class AudioIO {

    static final int StateMic = 1;
    static final int StateSpeaker = 2;
    /**
     * Equals StateMic | StateSpeaker; the duplex loop runs and play queues data only while
     * s_nState holds exactly this value.
     */
    private static final int StateThread = 3;
    private static volatile int s_nState = 0;
    private static AudioPlayback s_AudioO = new AudioPlayback(0.5f);
    private static AudioInRecorder s_AudioI = new AudioInRecorder(0);
    private static Thread s_Thread = null;
    private static LinkedList<byte[]> m_PlayQueue = new LinkedList<>();

    public static AudioIn getAudioI(long p)
    {
        AudioIn pAudioI = s_AudioI;
        pAudioI.m_pThis = p;
        return pAudioI;
    }
    public static AudioOut getAudioO(float f)
    {
        AudioOut pAudioO = s_AudioO;
        pAudioO.setVolume(f);
        return pAudioO;
    }
    public static synchronized boolean play(ByteBuffer p)
    {
        // Returns true, copying nothing, when the duplex loop is not active; returns false once
        // the buffer's bytes are queued.
        if (s_nState != 3) return true;

        byte[] b = new byte[p.capacity()];
        p.get(b);

        synchronized (m_PlayQueue)
        {
            m_PlayQueue.add(b);
        }
        return false;
    }
    /**
     * Returns false when the bit was already set or when setting it completes StateThread, and
     * true when only one side is active. Example: from state 1, start(StateSpeaker) gives 3, so
     * the single paths stop and a new thread starts with an empty queue.
     */
    public static synchronized boolean start(int n)
    {
        if ((s_nState & n) != 0) return false;
        s_nState = s_nState | n;
        if (s_nState != 3) return true;

        s_AudioI.superStopRecording();
        s_AudioO.stopPlayback();

        UiActionRunnable a = new UiActionRunnable();
        synchronized (m_PlayQueue)
        {
            m_PlayQueue.clear();
        }
        s_Thread = new Thread(a);
        s_Thread.start();

        return false;
    }
    public static synchronized boolean stop(int n)
    {
        if ((s_nState & n) == 0) return true;
        // 0xFFFFFFFF ^ n is ~n, so only n's bits clear; from state 3, stop(StateMic) leaves 2,
        // which ends the threadIO loop.
        s_nState = s_nState  & ( 0xFFFFFFFF ^ n);
        if (s_Thread == null) return true;

        if (Thread.currentThread() != s_Thread)
        {
            try
            {
                s_Thread.join();
            }
            catch (InterruptedException e)
            {
            }
        }
        s_Thread = null;

        // Resumes recording when the mic bit is still set; in every other case the playback path
        // is restarted.
        if ((s_nState & StateMic) != 0)
        {
            s_AudioI.superStartRecording();
        }
        else
        {
            s_AudioO.startPlayback();
        }
        return false;
    }

    private static class UiActionRunnable implements Runnable
    {
        public void run()
        {
            AudioIO.threadIO();
        }
    }
    static void threadIO()
    {
        Log.w("shi3a", "Audio I/O starting..");
        AudioManager audioManager = (AudioManager)shi3aCtx.g_pCtx.getSystemService(Context.AUDIO_SERVICE);
        int nMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (threadIOStart())
        {
            Log.w("shi3a", "Audio I/O started q:"+m_PlayQueue.size());

            int nReadSize = 1024;
            byte[] aRd = new byte[nReadSize];

            CThreadStack threadStackAudio = new CThreadStack("Audio I/O");
            // Each pass writes one speaker buffer and then reads exactly as many mic bytes, so the
            // pair given to audioIn2 stays aligned.
            while (s_nState == 3)
            {
                byte[] aWr;
                synchronized (m_PlayQueue)
                {
                    aWr = m_PlayQueue.pollFirst();
                }
                if (aWr == null)
                {
                    // Silence when nothing is queued: a new array is all zeros, and 320 bytes are
                    // 160 mono 16-bit samples, 10 ms at 16000 Hz.
                    aWr = new byte[320];
                }
                int nWriteSize = aWr.length;

                if (aRd.length < nWriteSize)
                {
                    aRd = new byte[nWriteSize];
                }
                synchronized(s_AudioO)
                {
                    s_AudioO.playL(aWr);
                }

                s_AudioI.record(aRd, nWriteSize);

                AudioIn.audioIn2(threadStackAudio.handle, s_AudioI.m_pThis, aWr, aRd, nWriteSize);
            }
            threadStackAudio.destroy();
        }
        s_AudioI.superStopRecording();
        s_AudioO.stopPlayback();
        audioManager.setMode(nMode);
        Log.w("shi3a", "Audio I/O stopped");
    }

    public static boolean threadIOStart()
    {
        // Recording is prepared first so that its session id can go to the playback track. The
        // state is rechecked after each slow step, so a stop during setup makes this return false.
        int nAudioSessionId = s_AudioI.prepareRecording();
        if (s_nState != StateThread) return false;

        synchronized(s_AudioO)
        {
            if (!s_AudioO.preparePlaying(1, 16000, nAudioSessionId)) return false;
        }
        if (s_nState != StateThread) return false;

        s_AudioO.start();
        s_AudioI.start();
        return true;
    }
}
