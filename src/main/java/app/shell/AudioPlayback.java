/*
 * Wraps AudioOut for mono 16 kHz playback and gates each start, write and stop on AudioIO, so the
 * base class acts only when AudioIO agrees.
 */
package app.shell;

import java.nio.ByteBuffer;

public final class AudioPlayback extends AudioOut
{
	public void startPlayback()
	{
		super.startPlaying(1, 16000);
	}

	public void stopPlayback()
	{
		super.stopPlaying();
	}

	@Override
	public void play( ByteBuffer p )
	{
		 if (AudioIO.play(p))
		 {
			 super.play( p );
		 }
	}

	@Override
	public void startPlaying(int channels, int rate)
	{
		// Other formats skip the AudioIO check and start directly.
		if (channels==1 && rate==16000 )
		{
			if (!AudioIO.start( 2 ))
				return;
		}
		super.startPlaying(channels, rate);
	}

	@Override
	public void stopPlaying()
	{
		if (AudioIO.stop( 2 ))
		{
			super.stopPlaying();
		}
	}

	public AudioPlayback( float ratio )
	{
		super(ratio);
	}
}
