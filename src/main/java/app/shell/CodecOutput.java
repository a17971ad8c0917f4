/*
 * Pairs a MediaCodec output buffer index with its BufferInfo metadata.
 */
package app.shell;

import android.media.MediaCodec;

public final class CodecOutput
{
	public int bufferIndex;
	public MediaCodec.BufferInfo bufferInfo;
};
