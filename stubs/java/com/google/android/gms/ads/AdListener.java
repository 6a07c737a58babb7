/* Stand-in for AdMob's AdListener (an ad service): the callbacks an ad view or interstitial sends
 * about its ad. Every callback does nothing unless a subclass overrides it. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
