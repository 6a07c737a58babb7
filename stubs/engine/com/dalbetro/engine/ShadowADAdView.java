/*
 * Stand-in for the native engine's side of ADAdView: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADAdView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ADAdView.class)
public class ShadowADAdView extends ShadowADView
{
    /** The answer to nativeAdViewCanShowPersonalisedAds; tests may set it and reset it to false. */
    public static boolean personalised = false;

    @Implementation
    protected void nativeAdViewDidSetUp(long deputy, int adType)
    {
        Engine.record("nativeAdViewDidSetUp", deputy, adType);
    }

    @Implementation
    protected void nativeAdViewDidReceiveAd(long deputy, int adType)
    {
        Engine.record("nativeAdViewDidReceiveAd", deputy, adType);
    }

    @Implementation
    protected void nativeAdViewDidFailToReceiveAd(long deputy, int adType)
    {
        Engine.record("nativeAdViewDidFailToReceiveAd", deputy, adType);
    }

    @Implementation
    protected boolean nativeAdViewCanShowPersonalisedAds(long deputy, int adType)
    {
        Engine.record("nativeAdViewCanShowPersonalisedAds", deputy, adType);
        return personalised;
    }
}
