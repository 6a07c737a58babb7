/* Stand-in for AdMob's InterstitialAd (an ad service): a full-screen ad. loadAd answers at once:
 * onAdLoaded when an ad unit id is set, onAdFailedToLoad(1) otherwise. It stays loaded until
 * shown; show() of a loaded ad opens and then closes it. */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String _adUnitId;
    private AdListener _adListener;
    private AdRequest _lastRequest;
    private boolean _loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return _adUnitId;
    }

    public void setAdListener(AdListener listener) {
        _adListener = listener;
    }

    public void loadAd(AdRequest request) {
        _lastRequest = request;
        if (request == null || _adUnitId == null || _adUnitId.isEmpty()) {
            _loaded = false;
            if (_adListener != null) _adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        _loaded = true;
        if (_adListener != null) _adListener.onAdLoaded();
    }

    /** The request of the last loadAd call, or null before one. */
    public AdRequest getLastAdRequest() {
        return _lastRequest;
    }

    public boolean isLoaded() {
        return _loaded;
    }

    public void show() {
        if (!_loaded) return;
        _loaded = false;
        if (_adListener != null) _adListener.onAdOpened();
        if (_adListener != null) _adListener.onAdClosed();
    }
}
