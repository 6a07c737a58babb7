/*
 * Robolectric tests for the AdMob banner, interstitial and rewarded-ad classes. Each one drives
 * them on a fully set-up ADMainActivity and checks the native callbacks that Engine records, both
 * their order and their arguments. Every test starts from a new activity and an emptied call log.
 * The personalised flag on ShadowADAdView is switched back off afterwards, so one test's consent
 * setting cannot carry into the next. The static helpers adMob, npa and call are shared with
 * ADAdsActivityTest.
 */
package com.dalbetro.japppipe;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalbetro.engine.Engine;
import com.dalbetro.engine.ShadowADAdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ADAdMobTest
{
    ActivityController<ADMainActivity> c;
    ADMainActivity a;

    @Before
    public void start()
    {
        c = Robolectric.buildActivity(ADMainActivity.class);
        // setup takes the activity through create, start and resume, so the views made below find
        // a root view, and the pause and resume calls later start from the resumed state.
        a = c.setup().get();
        // Cleared after setup, so calls made while the activity started do not count in the
        // assertions.
        Engine.clear();
    }

    @After
    public void reset()
    {
        ShadowADAdView.personalised = false;
    }

    static AdView adMob(ADView v)
    {
        // The AdMob view is taken as the last child of the ADView's base group, which holds only
        // while nothing is added to that group after the ad.
        ViewGroup g = (ViewGroup) v._baseView;
        return (AdView) g.getChildAt(g.getChildCount() - 1);
    }

    static boolean npa(AdRequest r)
    {
        // True only when the request carries AdMob network extras whose npa value is the string 1.
        // A request with no extras bundle gives false here rather than throwing.
        return r.getNetworkExtrasBundle(AdMobAdapter.class) != null
                && "1".equals(r.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    static void call(String name, Object... args)
    {
        // Compares with the latest call of that name only. The name doubles as the assertion
        // message, so a failure shows which callback differed.
        assertArrayEquals(name, args, Engine.last(name).args);
    }

    @Test
    public void adMobViewJoinsRootLoadsCentresAndFollowsTheActivity()
    {
        ADAdMobView v = new ADAdMobView("unit", 0, 7L);
        ViewGroup root = (ViewGroup) a.getADRootView()._baseView;
        assertSame(v._baseView, root.getChildAt(root.getChildCount() - 1));
        AdView ad = adMob(v);
        // Creating the view is enough to set up and load the ad, and both callbacks carry the
        // deputy given to the constructor.
        assertEquals(Arrays.asList("nativeAdViewDidSetUp", "nativeAdViewCanShowPersonalisedAds",
                "nativeAdViewDidReceiveAd"), Engine.names());
        call("nativeAdViewDidSetUp", 7L, 2);
        call("nativeAdViewDidReceiveAd", 7L, 2);
        assertEquals("unit", ad.getAdUnitId());
        assertTrue(npa(ad.getLastAdRequest()));

        v.setFrame(0, 0, 1000, 100);
        // The banner is centred in the frame: its left margin is half the width left over. For
        // example, a banner 320 pixels wide in a 1000-pixel frame gives (1000 - 320) / 2 = 340.
        int margin = (1000 - AdSize.BANNER.getWidthInPixels(a)) / 2;
        assertEquals(margin, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).leftMargin);

        // Pausing and resuming the activity reach the ad. Removing the view from its superview
        // destroys the ad and detaches the view from the root.
        c.pause();
        assertTrue(ad.isPaused());
        c.resume();
        assertFalse(ad.isPaused());
        v.removeFromSuperview();
        assertTrue(ad.isDestroyed());
        assertEquals(-1, root.indexOfChild(v._baseView));
    }

    @Test
    public void adMobViewSizesFailureAndPersonalisedRequests()
    {
        AdSize[] sizes = {AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LEADERBOARD, AdSize.SMART_BANNER};
        for (int i = 0; i < 4; i++) {
            // Size codes 0, 1 and 2 give the three fixed banner sizes in order. The fourth pass
            // uses 9, outside that range, and gets SMART_BANNER.
            assertEquals(sizes[i], adMob(new ADAdMobView("u", i == 3 ? 9 : i, 1L)).getAdSize());
        }
        Engine.clear();
        // A null ad unit makes the load fail, so the failure callback arrives and no receive
        // callback follows.
        new ADAdMobView(null, 0, 8L);
        call("nativeAdViewDidFailToReceiveAd", 8L, 2);
        assertNull(Engine.last("nativeAdViewDidReceiveAd"));

        ShadowADAdView.personalised = true;
        // With personalised ads allowed, the request carries no AdMob extras bundle at all.
        assertNull(adMob(new ADAdMobView("u", 0, 9L)).getLastAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        // With no deputy nothing reaches the engine and the request stays non-personalised.
        Engine.clear();
        assertTrue(npa(adMob(new ADAdMobView("u", 0, 0L)).getLastAdRequest()));
        assertTrue(Engine.names().isEmpty());
    }

    @Test
    public void interstitialKeepsItsFirstIdLoadsShowsAndFails()
    {
        // The interstitial is one shared instance, recycled first so no earlier test's instance is
        // reused. A second get with another id returns the same object, still using the first unit
        // id.
        ADAdMobInterstitial.recycleAdMobInterstial();
        ADAdMobInterstitial i = ADAdMobInterstitial.get_AdMobInterstitial("first");
        assertSame(i, ADAdMobInterstitial.get_AdMobInterstitial("second"));
        assertEquals("first", i._adMobInterstitial.getAdUnitId());
        i.setAdDeputy(5L);
        i.requestAd(false);
        call("nativeAdMobInterstitialDidLoad", 5L);
        assertTrue(npa(i._adMobInterstitial.getLastAdRequest()));
        // Even after the load callback the interstitial reports not ready, yet showAd still ends
        // in a dismiss callback.
        assertFalse(i.isReady());
        i.showAd();
        call("nativeAdMobInterstitialDidDismiss", 5L);

        ADAdMobInterstitial.recycleAdMobInterstial();
        ADAdMobInterstitial f = ADAdMobInterstitial.get_AdMobInterstitial("");
        assertNotSame(i, f);
        f.setAdDeputy(6L);
        f.requestAd(true);
        call("nativeAdMobInterstitialDidFailToLoad", 6L);
        assertNull(f._adMobInterstitial.getLastAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        // Three calls in all: the first interstitial's load and dismiss, and the second's failure,
        // since an empty unit id fails to load.
        assertEquals(3, Engine.calls().size());
    }

    @Test
    public void rewardedAdFailsWithoutIdThenLoadsAndShows()
    {
        ADAdMobRewardedAd r = new ADAdMobRewardedAd();
        r.setDeputy(4L);
        // A request made before any publisher id is set fails. Setting null after a real id does
        // not clear it, so the second request loads.
        r.requestVideo(false);
        assertFalse(r.canShowAd());
        call("adAdMobRewardedAdDidFailToReceiveAd", 4L);
        r.setPublisherID("reward");
        r.setPublisherID(null);
        r.requestVideo(false);
        assertTrue(r.canShowAd());
        // Showing produces the start, watched and closed callbacks in that order, after which the
        // ad can no longer be shown.
        r.showAd();
        assertFalse(r.canShowAd());
        assertEquals(Arrays.asList("adAdMobRewardedAdDidFailToReceiveAd", "adAdMobRewardedAdDidReceiveAd",
                "adAdMobRewardedAdDidStartPlaying", "adAdMobRewardedAdUserDidWatchAd",
                "adAdMobRewardedAdDidCloseAd"), Engine.names());
    }

    @Test
    public void initAdMobSDKInitialisesWithTheAppId()
    {
        // The id passed in is the one the SDK ends up initialised with.
        ADAdMobView.initAdMobSDK("app-7");
        assertEquals("app-7", MobileAds.getInitializedAppId());
    }
}
