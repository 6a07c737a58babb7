/*
 * Streams audio produced by native code: a background thread turns elapsed time into a frame
 * count, asks nativeOutput for that many frames in separate left and right arrays, interleaves
 * them and writes them to an AudioTrack, while the broadcast receiver forwards headset plug
 * events. The native handle in _audioDeputy is shared by both paths. setDeputy must set it nonzero
 * before the first write is due, because a zero handle ends the thread. release() stops the loop
 * and frees the track.
 */
package com.dalbetro.japppipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class ADLLAudioEngine extends BroadcastReceiver
{
	public long _audioDeputy = 0;

	public native void nativeOutput(long deputy, int numOfFrames, short[] lBuffer,
			short[] rBuffer);

	public native void nativeOutputSingleBuffer(long deputy, int numOfFrames,
			short[] buffer);

	public native void nativeHeadphonesDidPlugIn(long deputy);

	public native void nativeHeadphonesDidUnplug(long deputy);

	public long _difference = 0;
	public int _latency = 0;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Intents without a state extra are ignored; state 0 reports an unplug, 1 a plug, and any
		// other value is dropped.
		if (intent.hasExtra("state"))
		{
			if (intent.getIntExtra("state", 0) == 0)
				nativeHeadphonesDidUnplug(this._audioDeputy);
			else if (intent.getIntExtra("state", 0) == 1)
				nativeHeadphonesDidPlugIn(this._audioDeputy);
		}
	}

	volatile MyAudioTrack m_audioTrack = null;

	Thread _thread;
	// Read by the audio thread, so release() is seen there.
	volatile boolean _runThread;

	int latency()
	{
		return this._latency + (int) this._difference;
	}

	private ADLLAudioEngine()
	{
		this.m_audioTrack = null;
		this._thread = null;
		this._runThread = true;
		this._audioDeputy = 0;

		// Paired with the unregisterReceiver call in release(), which uses the same activity.
		ADMainActivity.getMainActivity().registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		_thread = new Thread(new Runnable()
		{
			int framesToWrite = 1024;
			int bufferSize = (44100 * 4);
			short _left[] = new short[bufferSize];
			short _right[] = new short[bufferSize];
			// At most 650 frames are written per pass, filling 1300 of these slots.
			short _single[] = new short[200000];

			@Override
			public void run()
			{
				final int frequency = 44100;
				final int channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
				final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				int numberOfFrames = 0;
				int minSize = AudioTrack.getMinBufferSize(frequency, channelConfiguration, audioEncoding);

				m_audioTrack = new MyAudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfiguration,
						audioEncoding, minSize, AudioTrack.MODE_STREAM);

				m_audioTrack.play();

				long start = System.nanoTime();

				long totalFrames = 0;

				long lowTime = 0;
				long highTime = 0;

				long _margin = minSize / 8;

				while (_runThread)
				{
					final long now = System.nanoTime();

					final long diff = (now - start);

					if (diff < lowTime || lowTime == 0)
						lowTime = diff;

					if (diff > highTime || highTime == 0)
						highTime = diff;

					// Frames due since the last write: elapsed nanoseconds at the sample rate
					numberOfFrames = (int) (diff * (0.000000001 * frequency));

					// Below 400 frames nothing is written and start is kept, so elapsed time
					// accumulates; for example 8 ms gives 352 frames and waits, while 10 ms gives
					// 441 and writes.
					if (numberOfFrames >= 400)
					{
						// Caps one write at 650 frames, about 14.7 ms at 44100 Hz, however long
						// the gap was.
						numberOfFrames = (numberOfFrames < 650 ? numberOfFrames : 650);

						if (numberOfFrames >= 0)
						{
							int j = 0;

							if (_audioDeputy != 0)
							{
								nativeOutput(_audioDeputy, numberOfFrames, _left, _right);

								// Interleave left and right channels
								for (int i = 0; i < numberOfFrames; i++)
								{
									_single[j] = _left[i];
									j++;

									_single[j] = _right[i];
									j++;
								}

								totalFrames += numberOfFrames;

								// Resetting start only after a write makes the next count measure
								// the time since this write.
								start = now;

								if (m_audioTrack == null)
									break;

								try
								{
									// The count is in shorts, two per interleaved frame; write
									// errors are swallowed and the loop continues.
									m_audioTrack.write(_single, 0, numberOfFrames * 2);
								}
								catch (Exception e)
								{

								}
							}
							else
							{
								break;
							}

						}
						else
						{
							start = now;
						}
					}
				}
			}
		});

		_thread.setPriority(Thread.MAX_PRIORITY);
		_thread.start();
	}

	public void setDeputy(final long deputy)
	{
		this._audioDeputy = deputy;
	}

	void writeFrames(int numberOfFrames, short lBuffer[], short rBuffer[])
	{

	}

	void play()
	{
		this.m_audioTrack.play();
	}

	void stop()
	{
		this.m_audioTrack.pause();
	}

	void release()
	{
		// Cleared first so the loop stops; the loop also breaks if it sees the track set to null.
		_runThread = false;

		ADMainActivity.getMainActivity().unregisterReceiver(this);

		m_audioTrack.flush();
		m_audioTrack.release();
		m_audioTrack = null;
		_audioDeputy = 0;
	}
}
