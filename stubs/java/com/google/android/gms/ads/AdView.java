/* Stand-in for AdMob's AdView (an ad service): a real Android view (a FrameLayout) that measures
 * itself to its AdSize. loadAd answers at once: onAdLoaded when an ad unit id and size are set,
 * onAdFailedToLoad(1) otherwise. destroy drops its state and later loads are ignored. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String _adUnitId;
    private AdSize _adSize;
    private AdListener _adListener;
    private AdRequest _lastRequest;
    private boolean _loaded;
    private boolean _paused;
    private boolean _destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return _adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        _adSize = adSize;
        requestLayout();
    }

    public AdSize getAdSize() {
        return _adSize;
    }

    public void setAdListener(AdListener listener) {
        _adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (_destroyed) return;
        _lastRequest = request;
        if (request == null || _adUnitId == null || _adUnitId.isEmpty() || _adSize == null) {
            _loaded = false;
            if (_adListener != null) _adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        _loaded = true;
        if (_adListener != null) _adListener.onAdLoaded();
    }

    /** The request of the last loadAd call, or null before one or after destroy. */
    public AdRequest getLastAdRequest() {
        return _lastRequest;
    }

    /** True once an ad has loaded, until destroy. */
    public boolean isLoaded() {
        return _loaded;
    }

    public void pause() {
        _paused = true;
    }

    public void resume() {
        _paused = false;
    }

    public boolean isPaused() {
        return _paused;
    }

    public void destroy() {
        _destroyed = true;
        _adListener = null;
        _lastRequest = null;
        _loaded = false;
        _paused = false;
        removeAllViews();
    }

    public boolean isDestroyed() {
        return _destroyed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (_adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = resolveSize(_adSize.getWidthInPixels(getContext()), widthMeasureSpec);
        int height = resolveSize(_adSize.getHeightInPixels(getContext()), heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
