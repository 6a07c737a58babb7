/*
 * Stand-in for the native engine's side of ADMainActivity: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADMainActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(ADMainActivity.class)
public class ShadowADMainActivity extends ShadowActivity
{
    @RealObject
    private ADMainActivity realMainActivity;

    /** The engine's start: it asks for its GL view at once. */
    @Implementation
    protected void nativeOnCreate()
    {
        Engine.record("nativeOnCreate");
        realMainActivity.createSurfaceView(true);
    }

    @Implementation
    protected void nativeOnDestroy()
    {
        Engine.record("nativeOnDestroy");
    }

    @Implementation
    protected void nativeOnGameCircleReady()
    {
        Engine.record("nativeOnGameCircleReady");
    }

    @Implementation
    protected boolean nativeBackKeyPressed()
    {
        Engine.record("nativeBackKeyPressed");
        return true;
    }

    @Implementation
    protected boolean nativeBackKeyReleased()
    {
        Engine.record("nativeBackKeyReleased");
        return true;
    }

    @Implementation
    protected boolean nativeMenuKeyPressed()
    {
        Engine.record("nativeMenuKeyPressed");
        return true;
    }

    @Implementation
    protected boolean nativeMenuKeyReleased()
    {
        Engine.record("nativeMenuKeyReleased");
        return true;
    }

    @Implementation
    protected boolean nativeDPadUpKeyPressed()
    {
        Engine.record("nativeDPadUpKeyPressed");
        return true;
    }

    @Implementation
    protected boolean nativeDPadDownKeyPressed()
    {
        Engine.record("nativeDPadDownKeyPressed");
        return true;
    }

    @Implementation
    protected boolean nativeDPadRightKeyPressed()
    {
        Engine.record("nativeDPadRightKeyPressed");
        return true;
    }

    @Implementation
    protected boolean nativeDPadLeftKeyPressed()
    {
        Engine.record("nativeDPadLeftKeyPressed");
        return true;
    }

    @Implementation
    protected boolean nativeDPadBackKeyPressed()
    {
        Engine.record("nativeDPadBackKeyPressed");
        return true;
    }

    @Implementation
    protected boolean nativeDPadMenuKeyPressed()
    {
        Engine.record("nativeDPadMenuKeyPressed");
        return true;
    }

    @Implementation
    protected boolean nativeDPadFireKeyPressed()
    {
        Engine.record("nativeDPadFireKeyPressed");
        return true;
    }

    @Implementation
    protected boolean nativeDPadPauseKeyPressed()
    {
        Engine.record("nativeDPadPauseKeyPressed");
        return true;
    }

    @Implementation
    protected void nativeOnPause()
    {
        Engine.record("nativeOnPause");
    }

    @Implementation
    protected void nativeOnResume()
    {
        Engine.record("nativeOnResume");
    }

    @Implementation
    protected void nativeOnStop()
    {
        Engine.record("nativeOnStop");
    }
}
