/*
 * Stand-in for the native engine's side of ADMediaPlayer: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADMediaPlayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ADMediaPlayer.class)
public class ShadowADMediaPlayer
{
    @Implementation
    protected void nativeMediaPlayerDidFinishPlaying(long deputy, boolean successfully)
    {
        Engine.record("nativeMediaPlayerDidFinishPlaying", deputy, successfully);
    }
}
