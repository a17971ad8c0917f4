/*
 * Wraps a streaming AudioTrack for 16-bit PCM, with a volume control and routing between the
 * loudspeaker and the call stream. preparePlaying builds the track and saves the audio manager's
 * mode and speakerphone state, which stopPlaying restores. Callers start the track with start or
 * startPlaying and write to it through play or playL. mTotal counts the samples written, so
 * aecMsCorrection can estimate how much audio is still queued.
 */
package app.shell;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;

import androidx.annotation.Keep;

@Keep
public class AudioOut {

    /**
     * Zero selects STREAM_MUSIC with the speakerphone on; any positive value selects
     * STREAM_VOICE_CALL with the speakerphone off.
     */
    int mRoute = 0;

    AudioTrack track = null;
    int sampleRateInHz;
    int channelConfig;
    int nBufferSize = 0;
    int oldMode = 0;
    boolean oldSpeakerPhoneOn = false;
    AudioManager audioManager = null;
    float mVolume;

    public AudioOut(float f)
    {
        mVolume = f;
        audioManager = (AudioManager)shi3aCtx.g_pCtx.getSystemService(Context.AUDIO_SERVICE);
    }

    private void setVolumePrivate(float f)
    {
        mVolume = f;
        if (track == null) return;
        float min = AudioTrack.getMinVolume();
        // Maps f linearly onto the track's volume range and stores the mapped value; with a range
        // of 0 to 1, f 0.25 stays 0.25. Without a track, the raw f is kept for preparePlaying to
        // apply.
        mVolume = f * (AudioTrack.getMaxVolume()-min) + min;

        track.setVolume(mVolume);
    }
    public void setVolume(float f)
    {
        synchronized (this)
        {
            setVolumePrivate(f);
        }
    }
    public void start()
    {
        synchronized (this)
        {
            if (track != null)
            {
                track.play();
            }
        }
    }
    public void startPlaying(int nMode, int nSampleRate)
    {
        synchronized (this)
        {
            preparePlaying(nMode, nSampleRate, 0);
            if (track != null)
            {
                track.play();
            }
        }
    }
    private int streamType()
    {
        int nStream = AudioManager.STREAM_MUSIC;
        if ( mRoute>0) nStream = AudioManager.STREAM_VOICE_CALL;
        return nStream;
    }
    public void stopPlaying()
    {
        synchronized (this)
        {
            if (track != null)
            {
                track.stop();
                track.flush();
                track.release();
                track = null;
                audioManager.setSpeakerphoneOn(oldSpeakerPhoneOn);
                audioManager.setMode(oldMode);
            }
            // Resetting the count makes the next play stamp the timing fields again.
            mTotal = 0;
        }
    }
    int mTotal = 0;
    public void play(ByteBuffer p)
    {
        synchronized (this)
        {
            // On the first write since creation or since the last stopPlaying, ms1 takes the
            // current time and ms0 becomes the delay since preparePlaying stamped it.
            if (mTotal == 0)
            {
                ms1 = System.currentTimeMillis();
                ms0 = ms1-ms0;
            }

            if (track != null)
            {
                byte [] b = new byte [p.capacity()];
                p.get(b);

                playL(b);
            }
        }
    }
    long ms0 = 0, ms1 = 0;
    public int aecMsCorrection()
    {
        int nComp = 0;
        synchronized (this)
        {
            if (track != null)
            {
                int heading = track.getPlaybackHeadPosition();
                // Samples written but not yet played, divided by 16 samples per ms at 16000 Hz;
                // 4800 written with the head at 3200 gives 100 ms.
                nComp = (mTotal - heading)/16;
            }
        }
        long more = System.currentTimeMillis()-ms1;
        Log.w("shi3a", "***************** aecMsCorrection "+nComp+"  "+more+"  +"+(mTotal/16-more)+"  +"+ms0);

        return nComp;
    }
    /**
     * Takes no lock and needs a prepared track; its callers hold this object's lock. It writes in
     * chunks no larger than the minimum buffer size, adds s/2 16-bit samples per write and stops
     * at the first error.
     */
    public void playL(byte[] buf)
    {
        int cbWr = 0;
        while (cbWr < buf.length)
        {
            int w = buf.length-cbWr;
            if (w > nBufferSize) w = nBufferSize;
            int s = track.write(buf, cbWr, w);
            if (s < 0)
            {
                Log.w("shi3a", "AudioTrack write error "+s);
                break;
            }
            mTotal += s/2;
            cbWr += s;
        }
    }
    public boolean preparePlaying(int nMode, int nSampleRate, int nAudioSessionId)
    {
        int nChannel = AudioFormat.CHANNEL_OUT_STEREO;
        if ( nMode == 1) nChannel = AudioFormat.CHANNEL_OUT_MONO;

        try
        {
            sampleRateInHz = nSampleRate;
            channelConfig = nChannel;

            nBufferSize = AudioTrack.getMinBufferSize(    sampleRateInHz,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT);

            // Saved before the speakerphone setting changes below; stopPlaying puts both back.
            oldMode = audioManager.getMode();
            oldSpeakerPhoneOn = audioManager.isSpeakerphoneOn();

            // The argument 1 is AudioTrack.MODE_STREAM; a nonzero session id lets playback share
            // the recorder's session.
            track = new AudioTrack(
                    streamType(),
                    sampleRateInHz,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    nBufferSize,
                    1,
                    nAudioSessionId);

            audioManager.setSpeakerphoneOn( (mRoute == 0));
            ms0 = System.currentTimeMillis();
            setVolumePrivate(mVolume);

            return true;
        }
        catch (Throwable t)
        {
            Log.w("shi3a", "Error preparing AudioTrack "+t);
            if (track != null) track.release();
            track = null;
            return false;
        }
    }
    /**
     * A route change while a track exists rebuilds the track with the new stream type and the same
     * format. It then restarts the track and reapplies the stored volume.
     */
    public void setRoute(int id)
    {
        synchronized (this)
        {
            if (mRoute != id)
            {
                mRoute = id;
                if (track != null)
                {
                    track.stop();
                    track.flush();
                    track.release();

                    int nStream = streamType();
                    track = new AudioTrack(nStream, sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT, nBufferSize, 1);
                    audioManager.setSpeakerphoneOn( (mRoute == 0));
                    shi3aCtx.shLog(48, "AudioOut setRoute:"+mRoute+" nStream:"+nStream);

                    track.play();
                    setVolumePrivate(mVolume);
                }
            }
        }

    }
}
