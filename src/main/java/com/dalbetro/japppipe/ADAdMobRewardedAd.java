/*
 * Wraps the Google Mobile Ads rewarded video instance obtained for the main activity, loads and
 * shows it on the UI thread, and forwards its listener events to a native C++ object identified by
 * a deputy handle. Callers set the deputy and the ad unit id first, then call requestVideo, wait
 * for the did-receive callback or poll canShowAd, and finally call showAd. Each listener event
 * that is forwarded goes out only when the deputy is non-zero; opening and the reward item itself
 * are not forwarded.
 */
package com.dalbetro.japppipe;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class ADAdMobRewardedAd implements RewardedVideoAdListener
{
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Native handle passed back on every callback; while it is 0 the listener events are dropped.
     */
    protected long _rewardedAdDeputy = 0;
    /**
     * Ad unit id used by requestVideo; stays empty until setPublisherID receives a non-null id.
     */
    private String _publisherID = "";


    /**
     * Registering this object as listener is what routes the SDK events below to the deputy.
     */
    public ADAdMobRewardedAd()
    {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(ADMainActivity.getMainActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }


    public void setDeputy(long deputy)
    {
        _rewardedAdDeputy = deputy;
    }

    public void setPublisherID(String ID)
    {
        // A null id is ignored, so the previous id is kept.
        if (ID != null) _publisherID = ID;
    }

    public void requestVideo(final boolean personalised)
    {
        // The request is built and loaded on the UI thread; personalised is final so the Runnable
        // can capture it.
        ADMainActivity.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder reqBuilder = new AdRequest.Builder();
                // The npa extra set to "1" asks the network for non-personalised ads.
                if(!personalised) { // if the user is not keen on personalized ads then send the special code
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    reqBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                AdRequest req = reqBuilder.build(); //actually build the request
                mRewardedVideoAd.loadAd(_publisherID, req);
            }
        });
    }

    /**
     * Reflects the SDK's loaded state, so it turns true once onRewardedVideoAdLoaded has fired.
     */
    public boolean canShowAd() {
        return mRewardedVideoAd.isLoaded();
    }

    public void showAd()
    {
        ADMainActivity.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isLoaded check makes showAd do nothing when no ad has finished loading.
                if (mRewardedVideoAd.isLoaded()) mRewardedVideoAd.show();
            }
        });
    }


    /**
     * Implemented on the C++ side; each receives the deputy handle so it can find its receiver.
     */
    public native void adAdMobRewardedAdDidReceiveAd(long deputy);
    public native void adAdMobRewardedAdDidFailToReceiveAd(long deputy);
    public native void adAdMobRewardedAdUserDidWatchAd(long deputy);
    public native void adAdMobRewardedAdDidCloseAd(long deputy);
    public native void adAdMobRewardedAdDidLeaveApp(long deputy);
    public native void adAdMobRewardedAdDidStartPlaying(long deputy);


    @Override
    public void onRewardedVideoAdLoaded() {
        if (_rewardedAdDeputy != 0) adAdMobRewardedAdDidReceiveAd(_rewardedAdDeputy);
    }

    /**
     * Opening is not forwarded; the native side learns of playback through onRewardedVideoStarted.
     */
    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
        if (_rewardedAdDeputy != 0) adAdMobRewardedAdDidStartPlaying(_rewardedAdDeputy);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (_rewardedAdDeputy != 0) adAdMobRewardedAdDidCloseAd(_rewardedAdDeputy);
    }

    /**
     * The reward item is not forwarded; the native side treats video completion as the watched
     * signal instead.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        if (_rewardedAdDeputy != 0) adAdMobRewardedAdDidLeaveApp(_rewardedAdDeputy);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        if (_rewardedAdDeputy != 0) adAdMobRewardedAdDidFailToReceiveAd(_rewardedAdDeputy);
    }

    /**
     * Finishing playback is reported to the native side as the user having watched the ad.
     */
    @Override
    public void onRewardedVideoCompleted() {
        if (_rewardedAdDeputy != 0) adAdMobRewardedAdUserDidWatchAd(_rewardedAdDeputy);
    }
}
