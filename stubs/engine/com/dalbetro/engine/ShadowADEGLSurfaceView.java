/*
 * Stand-in for the native engine's side of ADEGLSurfaceView: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADEGLSurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ADEGLSurfaceView.class)
public class ShadowADEGLSurfaceView extends ShadowADView
{
    @Implementation
    protected void nativeSurfaceCreated()
    {
        Engine.record("nativeSurfaceCreated");
    }

    @Implementation
    protected void nativeSurfaceChanged(int width, int height)
    {
        Engine.record("nativeSurfaceChanged", width, height);
    }

    @Implementation
    protected void nativeDrawFrame()
    {
        Engine.record("nativeDrawFrame");
    }
}
