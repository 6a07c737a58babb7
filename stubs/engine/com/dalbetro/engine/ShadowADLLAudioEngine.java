/*
 * Stand-in for the native engine's side of ADLLAudioEngine: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADLLAudioEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(ADLLAudioEngine.class)
public class ShadowADLLAudioEngine extends ShadowBroadcastReceiver
{
    private long framesPlayed = 0;

    /** Fills the left channel with a 440 Hz tone and the right with 660 Hz, carrying on from the frames already played. */
    @Implementation
    protected void nativeOutput(long deputy, int numOfFrames, short[] lBuffer, short[] rBuffer)
    {
        Engine.record("nativeOutput", deputy, numOfFrames, lBuffer, rBuffer);
        for (int i = 0; i < numOfFrames; i++) {
            double t = 2 * Math.PI * (framesPlayed + i) / 44100.0;
            lBuffer[i] = (short) (8000 * Math.sin(440 * t));
            rBuffer[i] = (short) (8000 * Math.sin(660 * t));
        }
        framesPlayed += numOfFrames;
    }

    @Implementation
    protected void nativeOutputSingleBuffer(long deputy, int numOfFrames, short[] buffer)
    {
        Engine.record("nativeOutputSingleBuffer", deputy, numOfFrames, buffer);
    }

    @Implementation
    protected void nativeHeadphonesDidPlugIn(long deputy)
    {
        Engine.record("nativeHeadphonesDidPlugIn", deputy);
    }

    @Implementation
    protected void nativeHeadphonesDidUnplug(long deputy)
    {
        Engine.record("nativeHeadphonesDidUnplug", deputy);
    }
}
