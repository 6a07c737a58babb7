/* Stand-in for AdMob's RewardedVideoAd (an ad service), got from MobileAds. loadAd answers at once:
 * onRewardedVideoAdLoaded for an ad unit id, onRewardedVideoAdFailedToLoad(1) without one. It stays
 * loaded until shown; show() of a loaded video sends opened, started, completed, rewarded (one unit
 * of the ad unit id) and closed. */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {

    private RewardedVideoAdListener _listener;
    private AdRequest _lastRequest;
    private String _loadedAdUnitId;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        _listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        _lastRequest = request;
        if (request == null || adUnitId == null || adUnitId.isEmpty()) {
            _loadedAdUnitId = null;
            if (_listener != null) _listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        _loadedAdUnitId = adUnitId;
        if (_listener != null) _listener.onRewardedVideoAdLoaded();
    }

    /** The request of the last loadAd call, or null before one. */
    public AdRequest getLastAdRequest() {
        return _lastRequest;
    }

    public boolean isLoaded() {
        return _loadedAdUnitId != null;
    }

    public void show() {
        if (_loadedAdUnitId == null) return;
        final String adUnitId = _loadedAdUnitId;
        _loadedAdUnitId = null;
        RewardedVideoAdListener listener = _listener;
        if (listener == null) return;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return adUnitId;
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        listener.onRewardedVideoAdClosed();
    }
}
