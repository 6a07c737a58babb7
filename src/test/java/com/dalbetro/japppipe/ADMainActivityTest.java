/*
 * Runs ADMainActivity from create through resume and back down through destroy. It checks that the
 * root view's first child is a GLSurfaceView and that the engine sees exactly five lifecycle calls
 * in order, with none for start. The record is cleared before each test so no earlier calls are
 * counted.
 */
package com.dalbetro.japppipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.dalbetro.engine.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ADMainActivityTest
{
    @Before
    public void clearEngine()
    {
        Engine.clear();
    }

    @Test
    public void startAndFinishReachTheEngineInOrderWithTheGLViewInTheRootView()
    {
        ActivityController<ADMainActivity> controller = Robolectric.buildActivity(ADMainActivity.class);
        ADMainActivity activity = controller.create().start().resume().get();
        ViewGroup root = (ViewGroup) activity.getADRootView()._baseView;
        assertTrue(root.getChildAt(0) instanceof GLSurfaceView);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("nativeOnCreate", "nativeOnResume", "nativeOnPause", "nativeOnStop", "nativeOnDestroy"),
                Engine.names());
    }
}
