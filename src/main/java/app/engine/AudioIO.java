/*
 * Runs full-duplex voice audio. Speaker and mic each set one bit in a shared state mask, and only
 * when both bits are set does start reset the shared input and output objects, clear the play
 * queue and launch a thread. That thread plays queued chunks and records the same number of bytes,
 * handing both to native code, until stop clears a bit; stop then joins it and shuts down
 * whichever side is still on.
 */
package app.engine;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import annotation.RowClickListener;

import java.nio.ByteBuffer;
import java.util.LinkedList;

@RowClickListener
public class AudioIO
{
	static final int StateMic=1;
	static final int StateSpeaker=2;
	private static final int StateThread=StateMic|StateSpeaker;

	private static DuplexAudioOut s_AudioO=new DuplexAudioOut(.5f);
	private static DuplexAudioIn s_AudioI=new DuplexAudioIn(0);
	private static int s_nState;
	private static Thread s_Thread=null;
	/**
	 * Filled by play on caller threads and drained by the I/O thread, so every access locks the
	 * list.
	 */
	private static LinkedList<byte[]>m_PlayQueue=new LinkedList<byte[]>();

	public static AudioIn getAudioI(long p)
	{
		s_AudioI.m_pThis=p;
		return s_AudioI;
	}
	public static AudioOut getAudioO(float fVolume)
	{
		s_AudioO.setVolume(fVolume);
		return s_AudioO;
	}
	public static synchronized boolean play(ByteBuffer b)
	{
		// Returns true without queuing when the duplex thread is not meant to run.
		if(s_nState != StateThread)
			return true;
		byte[]baChunk=new byte[b.capacity()];
		b.get(baChunk);
		synchronized(m_PlayQueue)
		{
			m_PlayQueue.add(baChunk);
		}
		return false;
	}
	public static synchronized boolean start(int nState)
	{
		if((s_nState&nState) != 0)
			return false;
		s_nState|=nState;
		// With only one side on, nothing starts yet; e.g. start(1) from 0 returns true, then
		// start(2) makes the mask 3 and launches the thread.
		if(s_nState != StateThread)
			return true;

		s_AudioI.reset();
		s_AudioO.reset();

		ActionRunnable Runnable=new ActionRunnable(0);
		synchronized(m_PlayQueue)
		{
			m_PlayQueue.clear();
		}

		s_Thread=new Thread(Runnable);
		s_Thread.start();
		return false;
	}
	public static synchronized boolean stop(int nState)
	{
		if((s_nState&nState) == 0)
			return true;
		s_nState&=~nState;

		if(s_Thread == null)
			return true;
		// The I/O loop ends once the mask is no longer 3, so this join returns; a join from the
		// audio thread itself would never finish.
		if(Thread.currentThread() != s_Thread)
			try { s_Thread.join(); } catch(InterruptedException e) {}
		s_Thread=null;

		if((s_nState&StateMic) != 0)
			s_AudioI.shutdown();
		else
			s_AudioO.stop();

		return false;
	}

	static void threadIO()
	{
		Log.w("shi3a","Audio I/O starting..");

		AudioManager am=(AudioManager)shi3aCtx.g_pCtx.getSystemService(Context.AUDIO_SERVICE);
		int nMode=am.getMode();
		am.setMode(AudioManager.MODE_IN_COMMUNICATION);

		if(threadIOStart())
		{
		Log.w("shi3a","Audio I/O started q:"+m_PlayQueue.size());

		byte[]buffer=new byte[1024];
		CThreadStack stack=new CThreadStack("Audio I/O");
		while(s_nState==StateThread)
		{
			byte[]baChunk=null;
			synchronized(m_PlayQueue)
			{
				baChunk=m_PlayQueue.pollFirst();
			}
			// With nothing queued, a zeroed 320-byte chunk is played so each round still plays and
			// records.
			if(baChunk==null)
				baChunk=new byte[320];
			int nLen=baChunk.length;
			if(buffer.length<nLen)
				buffer=new byte[nLen];

			synchronized(s_AudioO)
			{
				s_AudioO.playL(baChunk);
			}
			s_AudioI.record(buffer,nLen);
			AudioIn.audioIn2(stack.handle,s_AudioI.m_pThis,baChunk,buffer,nLen);
		}
		stack.release();

		}
		// Reached also when setup failed, so the objects are reset and the saved audio mode
		// restored either way.
		s_AudioI.reset();
		s_AudioO.reset();
		am.setMode(nMode);

		Log.w("shi3a","Audio I/O stopped");
	}

	public static boolean threadIOStart()
	{
		final int sampleRate=16000;

		int nAEC=s_AudioI.prepareRecording();
		// Re-checked after each slow step because stop may clear a bit meanwhile; a negative
		// session id from the mic is passed on as 0.
		if(s_nState != StateThread)
			return false;

		synchronized(s_AudioO)
		{
			if(!s_AudioO.preparePlaying(1,sampleRate,Math.max(0,nAEC)))
			{
				return false;
			}
		}

		if(s_nState != StateThread)
			return false;

		s_AudioO.start();
		s_AudioI.start();

		return true;
	}
}
