/*
 * Stand-in for the native engine's side of ADAdMobInterstitial: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADAdMobInterstitial;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ADAdMobInterstitial.class)
public class ShadowADAdMobInterstitial
{
    @Implementation
    protected void nativeAdMobInterstitialDidLoad(long deputy)
    {
        Engine.record("nativeAdMobInterstitialDidLoad", deputy);
    }

    @Implementation
    protected void nativeAdMobInterstitialDidFailToLoad(long deputy)
    {
        Engine.record("nativeAdMobInterstitialDidFailToLoad", deputy);
    }

    @Implementation
    protected void nativeAdMobInterstitialDidDismiss(long deputy)
    {
        Engine.record("nativeAdMobInterstitialDidDismiss", deputy);
    }
}
