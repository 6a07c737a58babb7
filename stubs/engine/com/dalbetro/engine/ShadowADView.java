/*
 * Stand-in for the native engine's side of ADView: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ADView.class)
public class ShadowADView
{
    @Implementation
    protected boolean nativePointPressed(long deputy, float x, float y, int numOfTouches)
    {
        Engine.record("nativePointPressed", deputy, x, y, numOfTouches);
        return true;
    }

    @Implementation
    protected boolean nativePointReleased(long deputy, float x, float y, int numOfTouches)
    {
        Engine.record("nativePointReleased", deputy, x, y, numOfTouches);
        return true;
    }

    @Implementation
    protected boolean nativePointDragged(long deputy, float x, float y, int numOfTouches)
    {
        Engine.record("nativePointDragged", deputy, x, y, numOfTouches);
        return true;
    }

    @Implementation
    protected boolean nativePointSelectionCancelled(long deputy, float x, float y, int numOfTouches)
    {
        Engine.record("nativePointSelectionCancelled", deputy, x, y, numOfTouches);
        return true;
    }
}
