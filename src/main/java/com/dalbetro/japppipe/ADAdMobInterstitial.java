package com.dalbetro.japppipe;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interface to AdMob advertisement service for interstitial ads
 * (an ads that covers the screen)
 * This class is a singleton pattern
 *
 */
public class ADAdMobInterstitial {
    /**
     * Zero means no C++ deputy is set. The listener callbacks skip their native calls while it is
     * zero.
     */
    private long _adDeputy = 0; //C++ delegate
    private String _publisherId = null; // AdMob ad unit id
    public InterstitialAd _adMobInterstitial; // the AdMob interstitial

    /**
     *
     * holder class that keeps the singleton instance of our interstitial
     *
     */
    private static class ADAdMobInterstitialHolder
    {
        /**
         * The holder class is initialised on first access, so the singleton is created on the
         * first get_AdMobInterstitial call. The main activity must already exist by then, because
         * the constructor uses it.
         */
        public static ADAdMobInterstitial _adMobIntSingleton = new ADAdMobInterstitial();
        public static void recycleAdMobInterstial() {
            // The new instance has a null ad unit id and a zero deputy. The next
            // get_AdMobInterstitial sets the id again, and setAdDeputy must be called again.
            // Callers still holding the old object keep using it.
            _adMobIntSingleton = new ADAdMobInterstitial();
        }
    }

    /**
     * Creates the AdMob interstitial with the main activity and attaches the listener
     */
    public ADAdMobInterstitial()
    {
        _adMobInterstitial = new InterstitialAd(ADMainActivity.getMainActivity());
        _adMobInterstitial.setAdListener(new ADAdListener());
    }

    /**
     *
     * Returns the singleton. If its _publisherId is not set yet, it is set to the given id and
     * used as the ad unit id of the interstitial.
     */
    public static ADAdMobInterstitial get_AdMobInterstitial(String publisherId) {
        ADAdMobInterstitial adMobInt = ADAdMobInterstitialHolder._adMobIntSingleton;
        // The ad unit id is set only once per instance. Later calls with a different id are
        // ignored until recycleAdMobInterstial replaces the singleton.
        if (adMobInt._publisherId == null) {
            adMobInt._publisherId = publisherId;
            adMobInt._adMobInterstitial.setAdUnitId(publisherId);
        }
        return adMobInt;
    }

    /**
     *
     * Static method that replaces the singleton with a new object
     */
    public static void recycleAdMobInterstial() {
        ADAdMobInterstitialHolder.recycleAdMobInterstial();
    }

    /**
     *
     * public method to request an Ad from AdMob
     */
    public void requestAd(final boolean personalised)
    {
    	ADLog.i(this, "asapppipe" ,"asked to requestAd");
    	
    	// Building and loading the request runs on the UI thread. "personalised" is final so the
    	// Runnable can capture it.
    	ADMainActivity.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder reqBuilder = new AdRequest.Builder();
                reqBuilder.
                        addTestDevice("8682B1E016A753213EF0B0F248614335").
                        addTestDevice("8B6C5551D39D7E73FBE2F126D2E01133");
                if(!personalised) { // if the user is not keen on personalized ads then send the special code
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    reqBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                AdRequest req = reqBuilder.build(); //actually build the request
                // An exception thrown synchronously by loadAd is reported to C++ as a load
                // failure, the same as an asynchronous onAdFailedToLoad.
                try {
                    if (_adMobInterstitial != null) _adMobInterstitial.loadAd(req);
                } catch (Exception e) {
                    nativeAdMobInterstitialDidFailToLoad(_adDeputy);
                }
                ADLog.i(this, "asapppipe", "loadAd called");

            }
        });

    }
    

    /**
     *
     * public method for showing the interstitial on-screen
     *
     */
    public void showAd()
    {
        ADLog.i(this, "asapppipe", "asked to showAd");
        // showing the ad is a UI action, so it runs on the main (UI) thread
        ADMainActivity.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_adMobInterstitial != null) _adMobInterstitial.show();
                ADLog.i(this, "asapppipe", "showAd called");
            }
        });
    }

    /**
     * This method is deprecated, use AdListener events to know when an add can be presented to the
     * user.
     * @return always false
     */
    @Deprecated
    public boolean isReady()
    {
    	// The log shows the real loaded state, but the result does not depend on it.
    	ADLog.i(this, "asapppipe", "isReady " + ((_adMobInterstitial != null) ? _adMobInterstitial
                .isLoaded() : "false"));
    	return false;
    }
    
    /**
     * 
     * public method for setting the C++ object receiving messages from this class
     * called a deputy because in doing so we are sending a representative from the
     * C++ side into the Java side
     * @param deputy the C++ class receiving the delegate calls
     */
    public void setAdDeputy(long deputy)
    {
    	// Pass 0 to detach; the listener then stops forwarding events to C++.
    	_adDeputy = deputy;
    }
    
    // methods for notifying the C++ over
    public native void nativeAdMobInterstitialDidLoad(long deputy);
    public native void nativeAdMobInterstitialDidFailToLoad(long deputy);
    public native void nativeAdMobInterstitialDidDismiss(long deputy);
    
    //internal class for receiving AdMob AdListener messages
    private class ADAdListener extends AdListener
    {

        @Override
        public void onAdLoaded()
        {
            ADLog.i(this, "asapppipe", "onAdMobInterstitialAdLoaded");
            if (_adDeputy != 0) {
                nativeAdMobInterstitialDidLoad(_adDeputy);
            }
        }

        @Override
        public void onAdClosed() {
            ADLog.i(this, "asapppipe", "onAdMobInterstitialAdClosed");
            if (_adDeputy != 0) {
                ADLog.i(this, "asapppipe", "onAdMobInterstitialAdClosed calling deputy");
                nativeAdMobInterstitialDidDismiss(_adDeputy);
                ADLog.i(this, "asapppipe", "onAdMobInterstitialAdClosed called deputy");
            }
        }

        @Override
        public void onAdFailedToLoad(int error)
        {
            ADLog.i(this, "asapppipe","onAdMobInterstitialAdFailedToLoad with error " + error);
            if (_adDeputy != 0) {
                nativeAdMobInterstitialDidFailToLoad(_adDeputy);
            }
        }

        @Override
        public void onAdLeftApplication()
        {
            ADLog.i(this, "asapppipe", "onAdMobInterstitialAdLeftApplication");
        }

        @Override
        public void onAdOpened()
        {
            ADLog.i(this, "asapppipe", "onAdMobInterstitialAdOpened");
        }
    }
}
