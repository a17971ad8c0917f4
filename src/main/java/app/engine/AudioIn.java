/*
 * Opens a 16 kHz mono 16-bit mic recorder once record permission is granted, turning on echo
 * cancellation, gain control, noise suppression or the voice-call source as flags allow, and fills
 * caller buffers from it, with silence when no recorder exists. startRecording prepares and starts
 * it under the object lock and then runs an encoder thread. stopRecording clears bLive, joins that
 * thread and only then stops and releases the recorder.
 */
package app.engine;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import annotation.RowClickListener;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RowClickListener
public class AudioIn
{
	Thread pThread=null;
	AudioRecord recorder=null;
	boolean bLive=false;
	public static int g_nAEEnabled;
	long m_pThis;

	public AudioIn(long p)
	{
		m_pThis=p;
	}
	public native static void audioIn(long pStack,long pThis,ByteBuffer b,int nBytes);
	public native static void audioIn2(long pStack,long pThis,byte[]b1,byte[]b2,int nBytes);

	public int prepareRecording()
	{
		if(!shi3aCtx.checkPermission(0,Manifest.permission.RECORD_AUDIO))
		{
			Log.i("shi3a","Mic asking permission... ");
			int nStatus=0;
			// This polls every 20 ms until permissions[0] turns nonzero, and a negative value
			// means denied. It gives up with -1 as soon as bLive is false. Each pause waits on
			// this object, so stopRecording can take the lock startRecording holds.
			for(;;)
			{
				nStatus=shi3aCtx.permissions[0];
				if(nStatus != 0)
					break;
				if(!bLive)
				{
					Log.i("shi3a","Mic is stopped before permission is granted");
					return -1;
				}
				try { synchronized(this) { wait(20); } } catch(InterruptedException e) {}
			}
			if(nStatus < 0)
			{
				Log.i("shi3a","Mic permission is denied");
				return -1;
			}
			Log.i("shi3a","Mic permission is granted");
		}

		// The upper 16 bits of g_nAEEnabled mask the wanted flags: 1 echo canceller, 2 gain
		// control, 4 noise suppressor, 8 voice-communication source; e.g. g_nAE 9 with
		// g_nAEEnabled 0xF0000 gives 9, so the voice source plus the echo canceller.
		int nAE=shi3a.g_nAE&(g_nAEEnabled>>16);
		int nSource=(nAE&8)!=0?MediaRecorder.AudioSource.VOICE_COMMUNICATION:MediaRecorder.AudioSource.MIC;
		try
		{
			int bufferSize=AudioRecord.getMinBufferSize(16000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
			recorder=new AudioRecord(nSource,16000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,bufferSize*10);
			if(recorder.getState() != AudioRecord.STATE_INITIALIZED)
			{
				Log.w("shi3a","Mic is not available");
				recorder.release();
				recorder=null;
				return -1;
			}

			if((nAE&0xf)!=0)
			{
				int nSession=recorder.getAudioSessionId();
				if((nAE&1) != 0)
					AcousticEchoCanceler.create(nSession).setEnabled(true);
				if((nAE&2) != 0)
					AutomaticGainControl.create(nSession).setEnabled(true);
				if((nAE&4) != 0)
					NoiseSuppressor.create(nSession).setEnabled(true);
			}
		}
		catch(Exception e)
		{
			Log.w("shi3a","Error starting mic "+e);
			if(recorder!=null)
				recorder.release();
			recorder=null;
			return -1;
		}
		Log.i("shi3a","AudioRecord started audioSource:"+nSource);
		// Returns the session id on success and -1 on every failure path, with recorder left null.
		return recorder.getAudioSessionId();
	}
	public void record(byte[]buffer,int nLen)
	{
		// Without a recorder the requested bytes are zeroed, so callers still receive silence of
		// the right length.
		if(recorder == null)
		{
			Arrays.fill(buffer,0,nLen,(byte)0);
			return;
		}
		int nToRead=nLen;
		int nPos=0;
		while(nToRead > 0)
		{
			int nRead=recorder.read(buffer,nPos,nToRead);
			// On a read error the loop stops and the rest of the buffer keeps whatever it held
			// before.
			if(nRead < 0)
			{
				Log.w("shi3a","AudioRecord read error "+nRead);
				break;
			}
			nToRead-=nRead;
			nPos+=nRead;
		}
	}

	public void start()
	{
		try
		{
			if(recorder!=null)
				recorder.startRecording();
		}
		catch(Exception e)
		{
			Log.w("shi3a","Error starting mic "+e);
			// A failed start discards the recorder, so record then returns silence.
			recorder.release();
			recorder=null;
		}
	}
	public void startRecording()
	{
		synchronized(this)
		{
			// Set before preparing so the permission wait keeps waiting; that wait releases this
			// lock, letting stopRecording clear the flag.
			bLive=true;
		
			prepareRecording();
			if(recorder == null)
				return;
		
			start();
			if(recorder == null)
				return;
		}
		// Started outside the lock, and only when the recorder was both prepared and started.
		EncoderRunnable Enc=new EncoderRunnable(0,this);
		pThread=new Thread(Enc);
		pThread.start();
	}
	public void stopRecording()
	{
		synchronized(this)
		{
			bLive=false;
		}
		try { if(pThread!=null) pThread.join(); } catch(InterruptedException e) {}
		pThread=null;

		try
		{
			if(recorder!=null)
			{
				recorder.stop();
				recorder.release();
				recorder=null;
				Log.i("shi3a","AudioInput stopped");
			}
		}
		catch(Exception e)
		{
			Log.w("shi3a","Error stopping mic "+e);
		}
	}
}
