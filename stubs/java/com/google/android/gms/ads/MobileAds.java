/* Stand-in for AdMob's MobileAds (an ad service): initialize records the app id it was given, and
 * each context gets its own RewardedVideoAd. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

public final class MobileAds {

    private static String _appId;
    private static final Map<Context, RewardedVideoAd> _rewardedAds = new WeakHashMap<Context, RewardedVideoAd>();

    private MobileAds() {
    }

    public static synchronized void initialize(Context context, String applicationCode) {
        _appId = applicationCode;
    }

    /** The app id of the last initialize call, or null before one. */
    public static synchronized String getInitializedAppId() {
        return _appId;
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAd ad = _rewardedAds.get(context);
        if (ad == null) {
            ad = new RewardedVideoAd();
            _rewardedAds.put(context, ad);
        }
        return ad;
    }
}
