/*
 * Plays one audio file from the app's assets through an Android MediaPlayer and keeps its own copy
 * of the player's state so that each call is made only in a state that permits it. The constructor
 * opens and prepares the file synchronously; if that fails, every guarded method does nothing or
 * returns a default. play, stop, pause and setTime check the tracked state, and play re-prepares a
 * stopped player before starting it. When playback ends, the completion callback marks the state
 * and, if a deputy handle has been set, reports the end to native code. After releaseResources the
 * object must not be used again.
 */
package com.dalbetro.japppipe;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class ADMediaPlayer implements MediaPlayer.OnCompletionListener {

	/**
	 * Replaced by null in releaseResources.
	 */
	MediaPlayer _player;
	float _volume;
	float _pan;
	int _loops;
	/**
	 * Opaque handle passed back to native code on completion; 0 means no receiver, so no native
	 * call is made.
	 */
	long _mediaPlayerDeputy;
	/**
	 * True only after the constructor's prepare succeeded, and cleared again by releaseResources.
	 */
	boolean _didInit;
	/**
	 * Updated by the constructor, prepare, play, stop, onCompletion and releaseResources, and read
	 * to decide which player calls are allowed.
	 */
	ADMediaPlayerState _state;

	/**
	 * Names for the player states that _state records.
	 */
	public enum ADMediaPlayerState {
		
	    ADMediaPlayerState_Idle,
	    ADMediaPlayerState_Initialized,
	    ADMediaPlayerState_Prepared,
	    ADMediaPlayerState_Started,
	    ADMediaPlayerState_Stopped,
	    ADMediaPlayerState_Paused,
	    ADMediaPlayerState_PlaybackCompleted,
	    ADMediaPlayerState_End

	}
	
	/**
	 * The asset descriptor points into the package file, so its start offset and length select the
	 * asset's bytes. If setDataSource or prepare throws, _didInit stays false and the state may
	 * stay at Initialized.
	 */
	public ADMediaPlayer(String filename) {

		ADLog.i(this, "asapppipe", "ADMediaPlayer created " + filename);
		
		this._mediaPlayerDeputy = 0;
		this._didInit = false;
		this._volume = 1.0f;
		this._pan = 0.0f;
		this._loops = 0;
		this._state = ADMediaPlayerState.ADMediaPlayerState_Idle;
		
		_player = new MediaPlayer();
		_player.setOnCompletionListener(this);
		
		try {
			AssetFileDescriptor afd = ADMainActivity.getMainActivity().getAssets().openFd(filename);
			_player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			_state = ADMediaPlayerState.ADMediaPlayerState_Initialized;
			afd.close();
			_player.prepare();
			_state = ADMediaPlayerState.ADMediaPlayerState_Prepared;
			_didInit = true;
		} catch (IOException e) {
			ADLog.e(this, "asapppipe", "exception during ADMediaPlayer setup");
		}
		
	}

	public void releaseResources() {
		
		_player.release();
		_player = null;
		_didInit = false;
		_state = ADMediaPlayerState.ADMediaPlayerState_End;
		
	}

	public void setDeputy(long deputy) {
		
		ADLog.i(this, "asapppipe", "setting ADMediaPlayer deputy...");
		_mediaPlayerDeputy = deputy;
	
	}

	/**
	 * Re-prepares only from Initialized or Stopped, which is where stop() leaves the player, and
	 * then rewinds to 0 so that play after stop starts from the beginning.
	 */
	private void prepare() {
		
		if (_state == ADMediaPlayerState.ADMediaPlayerState_Initialized || _state == ADMediaPlayerState.ADMediaPlayerState_Stopped) {
			try {
				_player.prepare();
				_state = ADMediaPlayerState.ADMediaPlayerState_Prepared;
				this.setTime(0.0);
			} catch (IOException e) {
				ADLog.e(this, "asapppipe", "exception during ADMediaPlayer prepare");
			}
		}
		
	}

	/**
	 * Prepares first if needed, then reapplies volume and pan before starting.
	 */
	public void play() {
		
		if (_didInit) {
			this.prepare();
			if (_state == ADMediaPlayerState.ADMediaPlayerState_Prepared || _state == ADMediaPlayerState.ADMediaPlayerState_Paused || _state == ADMediaPlayerState.ADMediaPlayerState_Started || _state == ADMediaPlayerState.ADMediaPlayerState_PlaybackCompleted) {
				this.balanceVolume();
				_player.start();
				_state = ADMediaPlayerState.ADMediaPlayerState_Started;
			}
		}
	
	}

	public void stop() {
		
		if (_didInit && (_state == ADMediaPlayerState.ADMediaPlayerState_Prepared || _state == ADMediaPlayerState.ADMediaPlayerState_Paused || _state == ADMediaPlayerState.ADMediaPlayerState_Started || _state == ADMediaPlayerState.ADMediaPlayerState_PlaybackCompleted)) {
			_player.stop();
			_state = ADMediaPlayerState.ADMediaPlayerState_Stopped;
		}
		
	}

	public void pause() {
		
		if (_didInit && (_state == ADMediaPlayerState.ADMediaPlayerState_Started || _state == ADMediaPlayerState.ADMediaPlayerState_Paused)) {
			_player.pause();
		}
	
	}

	/**
	 * Returns false before a successful setup or after release.
	 */
	public boolean playing() {
		
		if (!_didInit) {
			return false;
		} else {
			return _player.isPlaying();
		}
		
	}

	public double currentTime() {
		
		if (!_didInit) {
			return 0.0;
		} else {
			// The player reports milliseconds, so 1500 becomes 1.5 seconds.
			return _player.getCurrentPosition() / 1000.0;
		}
		
	}

	public void setTime(double time) {
		if (_didInit) {
			if (_state == ADMediaPlayerState.ADMediaPlayerState_Started || _state == ADMediaPlayerState.ADMediaPlayerState_Paused || _state == ADMediaPlayerState.ADMediaPlayerState_Prepared || _state == ADMediaPlayerState.ADMediaPlayerState_PlaybackCompleted) {
				// Seconds become whole milliseconds, truncated: 1.2505 s seeks to 1250 ms.
				_player.seekTo((int)(time * 1000.0));
			}
		}
	}

	public double duration() {
		
		if (!_didInit) {
			return 0.0;
		} else {
			return _player.getDuration() / 1000.0;
		}
		
	}

	public float volume() {
		
		return _volume;
	
	}

	/**
	 * Before setup the value is ignored, so volume() keeps returning 1.0.
	 */
	public void setVolume(float volume) {
		
		if (_didInit) {
			_volume = volume;
			this.balanceVolume();
		}
		
	}

	public float pan() {
		
		return _pan;
	
	}

	public void setPan(float pan) {
		
		if (_didInit) {
			_pan = pan;
			this.balanceVolume();
		}
		
	}

	/**
	 * Pan in -1..1 splits twice the volume between the channels: at pan 0 and volume 1 both get
	 * 1.0. A channel strictly between 0 and 1 is reshaped by a log-100 curve; volume 0.5 at pan 0
	 * gives 0.5 per channel, which becomes 1 - log(50)/log(100), about 0.15. Values at or outside
	 * 0 and 1 are passed unchanged.
	 */
	private void balanceVolume() {
		
		if (_didInit) {
			float percentage = (_pan / 2.0f) + 0.5f;
			float leftVolume = (1.0f - percentage) * _volume * 2.0f;
			float rightVolume = percentage * _volume * 2.0f;
			float volTarget = 100.0f;
			
			if (leftVolume > 0.0 && leftVolume < 1.0) {
				leftVolume = 1.0f - (float)(Math.log(volTarget - (leftVolume * volTarget)) / Math.log(volTarget));
			}
			
			if (rightVolume > 0.0 && rightVolume < 1.0) {
				rightVolume = 1.0f - (float)(Math.log(volTarget - (rightVolume * volTarget)) / Math.log(volTarget));
			}
			
			_player.setVolume(leftVolume, rightVolume);
		}
	
	}

	public int numberOfLoops() {
	
		if (!_didInit) {
			return 0;
		} else {
			return _loops;
		}
		
	}

	/**
	 * Any nonzero count, negative included, turns on endless looping; the count itself is only
	 * stored and returned by numberOfLoops.
	 */
	public void setNumberOfLoops(int loops) {
		
		if (_didInit) {
			_loops = loops;
			if (_loops == 0) {
				_player.setLooping(false);
			} else {
				_player.setLooping(true);
			}
		}
	
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		_state = ADMediaPlayerState.ADMediaPlayerState_PlaybackCompleted;
		if (_mediaPlayerDeputy != 0) {
			// Always reports success as true.
			nativeMediaPlayerDidFinishPlaying(_mediaPlayerDeputy, true);
		}
	
	}

	public native void nativeMediaPlayerDidFinishPlaying(long deputy, boolean successfully);

}
