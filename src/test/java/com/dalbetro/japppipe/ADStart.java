package com.dalbetro.japppipe;

import android.view.ViewGroup;

import com.dalbetro.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Android's part of a whole start and finish of the activity, with the engine stand-in.
 * Run it with the README's start command; surefire's default pattern leaves it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ADStart
{
    @Test
    public void start()
    {
        ActivityController<ADMainActivity> controller = Robolectric.buildActivity(ADMainActivity.class);
        ADMainActivity activity = controller.create().start().resume().visible().get();
        System.out.println("started: " + Engine.calls());
        ViewGroup root = (ViewGroup) activity.getADRootView()._baseView;
        for (int i = 0; i < root.getChildCount(); i++) {
            System.out.println("root view child " + i + ": " + root.getChildAt(i));
        }
        controller.pause().stop().destroy();
        System.out.println("finished: " + Engine.calls());
    }
}
