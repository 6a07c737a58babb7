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

    /** The engine's answer to key calls; tests set it false to see the default handling, and reset it. */
    public static boolean keysHandled = true;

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
        return keysHandled;
    }

    @Implementation
    protected boolean nativeBackKeyReleased()
    {
        Engine.record("nativeBackKeyReleased");
        return keysHandled;
    }

    @Implementation
    protected boolean nativeMenuKeyPressed()
    {
        Engine.record("nativeMenuKeyPressed");
        return keysHandled;
    }

    @Implementation
    protected boolean nativeMenuKeyReleased()
    {
        Engine.record("nativeMenuKeyReleased");
        return keysHandled;
    }

    @Implementation
    protected boolean nativeDPadUpKeyPressed()
    {
        Engine.record("nativeDPadUpKeyPressed");
        return keysHandled;
    }

    @Implementation
    protected boolean nativeDPadDownKeyPressed()
    {
        Engine.record("nativeDPadDownKeyPressed");
        return keysHandled;
    }

    @Implementation
    protected boolean nativeDPadRightKeyPressed()
    {
        Engine.record("nativeDPadRightKeyPressed");
        return keysHandled;
    }

    @Implementation
    protected boolean nativeDPadLeftKeyPressed()
    {
        Engine.record("nativeDPadLeftKeyPressed");
        return keysHandled;
    }

    @Implementation
    protected boolean nativeDPadBackKeyPressed()
    {
        Engine.record("nativeDPadBackKeyPressed");
        return keysHandled;
    }

    @Implementation
    protected boolean nativeDPadMenuKeyPressed()
    {
        Engine.record("nativeDPadMenuKeyPressed");
        return keysHandled;
    }

    @Implementation
    protected boolean nativeDPadFireKeyPressed()
    {
        Engine.record("nativeDPadFireKeyPressed");
        return keysHandled;
    }

    @Implementation
    protected boolean nativeDPadPauseKeyPressed()
    {
        Engine.record("nativeDPadPauseKeyPressed");
        return keysHandled;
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
