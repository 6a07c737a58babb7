package com.dalbetro.japppipe;

import android.media.AudioTrack;

/**
 * The AudioTrack that ADLLAudioEngine writes its interleaved PCM to.
 */
public class MyAudioTrack extends AudioTrack
{
	public MyAudioTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat,
			int bufferSizeInBytes, int mode)
	{
		super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
	}
}
