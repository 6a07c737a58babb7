/*
 * Robolectric tests of how ADMainActivity handles the ad container and the Chartboost lifecycle,
 * each switched on by a static flag. Both flags are static, so they are switched off after every
 * test. The Engine and Chartboost call logs are emptied before each test.
 */
package com.dalbetro.japppipe;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.dalbetro.engine.Engine;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ADAdsActivityTest
{
    @Before
    public void clear()
    {
        Engine.clear();
        Chartboost.calls.clear();
    }

    @After
    public void reset()
    {
        ADMainActivity.AD_NO_APADS = false;
        ADMainActivity.CHARTBOOST_MEDIATION = false;
    }

    @Test
    public void resetHideShowActOnlyWithNoApAdsAndResumeRaisesTheContainer()
    {
        ActivityController<ADMainActivity> c = Robolectric.buildActivity(ADMainActivity.class);
        ADMainActivity a = c.setup().get();
        ADRootView root = a.getADRootView();
        ADView box = new ADView(0, 0, 100, 50);
        root.addSubview(box);
        ADAdMobView ad = new ADAdMobView("unit", 0, 3L);
        box.addSubview(ad);
        a.setAdViewContainer(box);
        // A view added above the container lets the resume check below show the container being
        // raised back to the top.
        root.addSubview(new ADView(0, 0, 1, 1));

        // With AD_NO_APADS off, hiding and resetting leave the container shown and the ad view
        // still inside it.
        a.hideAds();
        a.resetAds();
        assertTrue(box.isVisible());
        assertSame(box._viewGroup, ad._baseView.getParent());

        ADMainActivity.AD_NO_APADS = true;
        a.hideAds();
        assertTrue(box.isHidden());
        a.showAds();
        assertTrue(box.isVisible());
        // After pause and resume the container is again the root's last child, drawn above the
        // view added later.
        c.pause().resume();
        assertSame(box._baseView, root._viewGroup.getChildAt(root._viewGroup.getChildCount() - 1));

        // With the flag on, resetAds detaches the ad view from the container and destroys its
        // AdMob ad.
        a.resetAds();
        assertNull(ad._baseView.getParent());
        assertTrue(ADAdMobTest.adMob(ad).isDestroyed());
    }

    @Test
    public void chartboostGetsLifecycleAndBackOnlyWhenMediated()
    {
        // Without mediation, back is handled by the activity alone and Chartboost records nothing.
        Robolectric.buildActivity(ADMainActivity.class).setup().get().onBackPressed();
        assertTrue(Chartboost.calls.isEmpty());

        ADMainActivity.CHARTBOOST_MEDIATION = true;
        ActivityController<ADMainActivity> c = Robolectric.buildActivity(ADMainActivity.class);
        ADMainActivity a = c.setup().get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Chartboost receives each lifecycle step in order, with the back press between resume and
        // pause. The back press also finishes the activity.
        c.pause().stop().destroy();
        assertEquals(Arrays.asList("onStart", "onResume", "onBackPressed", "onPause", "onStop", "onDestroy"),
                Chartboost.calls);
    }
}
