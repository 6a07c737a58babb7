/*
 * Stand-in for the native engine's side of ADAdMobRewardedAd: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADAdMobRewardedAd;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these bodies instead of ADAdMobRewardedAd's methods; each only logs its call,
 * skipping whatever the class's own method does.
 */
@Implements(ADAdMobRewardedAd.class)
public class ShadowADAdMobRewardedAd
{
    @Implementation
    protected void adAdMobRewardedAdDidReceiveAd(long deputy)
    {
        Engine.record("adAdMobRewardedAdDidReceiveAd", deputy);
    }

    @Implementation
    protected void adAdMobRewardedAdDidFailToReceiveAd(long deputy)
    {
        Engine.record("adAdMobRewardedAdDidFailToReceiveAd", deputy);
    }

    @Implementation
    protected void adAdMobRewardedAdUserDidWatchAd(long deputy)
    {
        Engine.record("adAdMobRewardedAdUserDidWatchAd", deputy);
    }

    @Implementation
    protected void adAdMobRewardedAdDidCloseAd(long deputy)
    {
        Engine.record("adAdMobRewardedAdDidCloseAd", deputy);
    }

    @Implementation
    protected void adAdMobRewardedAdDidLeaveApp(long deputy)
    {
        Engine.record("adAdMobRewardedAdDidLeaveApp", deputy);
    }

    @Implementation
    protected void adAdMobRewardedAdDidStartPlaying(long deputy)
    {
        Engine.record("adAdMobRewardedAdDidStartPlaying", deputy);
    }
}
