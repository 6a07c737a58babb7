/*
 * Shows an AdMob banner inside the app's own view tree and reports its results to a native deputy
 * through the ADAdView base. The constructor does its work on the UI thread: it adds this view to
 * the root view, creates the SDK AdView wrapped in an ADView, picks its size, attaches a listener,
 * registers with the main activity, reports set-up to the native side and starts the first
 * refreshAd. Each refresh asks the native side whether personalised ads are allowed, builds a
 * request and loads it. The listener's load results come back through adViewDidReceiveAd and
 * adViewDidFailToReceiveAd. Pause, resume and destroy are passed to the SDK view on the UI thread.
 */
package com.dalbetro.japppipe;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/** View for getting AdMob ads
 * 
 */
public class ADAdMobView extends ADAdView {


    /**
     * Durations in milliseconds: 90 * 1000 gives 90000 ms (90 s) after a success, and 30 * 1000
     * gives 30000 ms (30 s) after a failure.
     */
    public static final long SuccessRequestTime = 90 * 1000;
    public static final long FailedRequestTime = 30 * 1000;
    /**
     * SDK banner view; it stays null until the constructor's UI-thread Runnable runs, which is why
     * later methods check it first.
     */
    private AdView _adMobNativeView;
    /**
     * Wrapper whose _layoutParams object is also handed to the SDK view, so size and margin edits
     * take effect through setLayoutParams.
     */
    private ADView _adMobADView;

    /**
     *
     * ADView that AdMob Android SDK uses
     * @param publisherId AdMob ad unit id
     * @param adSize given size of the view:
     *  0=Banner, 1=FullBanner, 2=Leaderboard, any other value=SmartBanner
     * @param deputy C++ delegate
     */
    public ADAdMobView(final String publisherId, final int adSize, final long deputy)
    {
    	
    	ADLog.i(this, "asapppipe", "ADDD ADAdMobView.java constructing\n");

        // The deputy is stored before posting the Runnable so that adViewDidSetUp and refreshAd
        // inside it can find it.
        setAdViewDeputy(deputy);
        // Inside the anonymous Runnable, this refers to the Runnable, so the outer view is
        // captured here for addSubview and setAdView.
        final ADAdView view = this;

        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _mainActivity.getADRootView().addSubview(view);
                _adMobNativeView = new AdView(ADMainActivity.getMainActivity());
                _adMobADView = new ADView(_adMobNativeView);
                _adMobNativeView.setAdUnitId(publisherId);
                // Size mapping: 0, 1 and 2 are fixed sizes that wrap their content. Any other
                // value, such as 3 or -1, gives a smart banner that matches the parent's width.
                if (adSize == 0) {
			_adMobNativeView.setAdSize(AdSize.BANNER);
			_adMobADView._layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (adSize == 2) {
			_adMobNativeView.setAdSize(AdSize.LEADERBOARD);
			_adMobADView._layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (adSize == 1) {
			_adMobNativeView.setAdSize(AdSize.FULL_BANNER);
			_adMobADView._layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			_adMobNativeView.setAdSize(AdSize.SMART_BANNER);
			_adMobADView._layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
                _adMobADView._layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Applied only after both width and height are set, so the SDK view gets the
                // complete parameters.
                _adMobNativeView.setLayoutParams(_adMobADView._layoutParams);
    		

                _adMobNativeView.setBackgroundColor(Color.TRANSPARENT);
                _adMobNativeView.setAdListener(new ADAdListener());
                addSubview(_adMobADView);
                _mainActivity.setAdView(view);
    	        ADLog.i(this, "asapppipe", "ADDD ADAdMobView constructor on UI thread calling adViewDidSetUp");
                
                // With the enum order NONE, AMAZON, ADMOB, FACEBOOK, this ordinal is 2, and that
                // number is what the native side receives.
                adViewDidSetUp(ADAdView.adType.ANDROID_AD_ADMOB.ordinal());
    	        ADLog.i(this, "asapppipe", "ADDD ADAdMobView constructor on UI thread calling refreshAd");
                // Called from the UI thread; refreshAd still posts its request through
                // runOnUiThread.
                refreshAd();
            }
        });
    }
    
    @Override
    public void refreshAd()
    {

        ADLog.i(this, "asapppipe", "ADDD ADAdMobView asked to refresh ad, current size = " + getWidth() + ", " + getHeight());
        // Refreshing before the constructor's Runnable has created the SDK view does nothing.
        if (_adMobNativeView != null) {
            ADLog.i(this, "asapppipe", "actually refreshing ad");
            // Queried on the calling thread before posting. It returns false when no deputy is
            // set, so the request then defaults to non-personalised.
            final boolean personalised = adViewCanShowPersonalisedAds(ADAdView.adType.ANDROID_AD_ADMOB.ordinal());
            ADMainActivity.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdRequest.Builder reqBuilder = new AdRequest.Builder();
                    // Test devices are added only when the activity's debug flag is set.
                    if (ADMainActivity.AD_DEBUG) {

                        reqBuilder.
                                addTestDevice("C5E4A15EAEDBDB34BF339DA3E8600189").
                                addTestDevice("B43983CD68C0117CC2ABDDBA1B1CF199").
                                addTestDevice("070763A91F42C4C0ED408262B7D3E4DE").
                                addTestDevice("E685F5DE9D5DCE33F0C4FC08B6D98825").
                                addTestDevice("B6BB3AFC659049C916403720A8725BA2").
                                addTestDevice("21584C8A745481A377A18E727EE8FC1D").
																addTestDevice("E3020EAF015F7A63C77D498565CA7707").
																addTestDevice("E8283A9386B457C2C3C57DFC4E5A4B9F").
																addTestDevice("B0B94230CBABAEE6EB61A0C4E3E68E0F");
						 }
                    if (!personalised) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        reqBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    }
                    AdRequest req = reqBuilder.build();
                    // An exception from loadAd is reported through the same failure path the
                    // listener uses.
                    try {
                        _adMobNativeView.loadAd(req);
                    } catch (Exception e) {
                        adViewDidFailToReceiveAd(ADAdView.adType.ANDROID_AD_ADMOB.ordinal());
                    }
                }
            });

        }
    }

    @Override
    /**
     * we remove the ad from the superviw as well as release resources so the ad may well
     * be GC'd 
     */
    public void removeFromSuperview()
    {
    	// The SDK teardown is posted to the UI thread, while super.removeFromSuperview below runs
    	// on the calling thread without waiting for it.
    	if (_adMobNativeView != null) {
            _mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Detaching the listener first keeps later SDK events from reaching this
                    // view's callbacks.
                    _adMobNativeView.setAdListener(null);
                    _adMobNativeView.destroy();
                }
            });
        }
    	super.removeFromSuperview();
    }

    @Override
    public void setFrame(final int x, final int y, final int w, final int h){
        super.setFrame(x,y,w,h);
        ADLog.i(this, "asapppipe", "AAA adFrame x: "+x+" y: "+y+" w: "+w+" h:"+h);
        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Centres the ad horizontally: with w = 1080 and an ad 960 px wide, the margin is
                // (1080 - 960) / 2 = 60.
                int margin =(w - _adMobNativeView.getAdSize().getWidthInPixels(ADMainActivity.getMainActivity()))/2;

                _adMobADView._layoutParams.leftMargin  = margin;
                _adMobNativeView.setLayoutParams(_adMobADView._layoutParams);
            }
        });

    }
    
    @Override
    public void onPause()
    {
    	_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forwards the activity pause to the SDK view once it exists.
                if(_adMobNativeView != null) _adMobNativeView.pause();
            }
        });
    }
    
    @Override
    public void onResume()
    {
    	_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_adMobNativeView != null) _adMobNativeView.resume();
            }
        });
    }
    
    @Override
    public void onDestroy()
    {
    	// Same teardown as removeFromSuperview, but this view stays attached to its superview.
    	_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_adMobNativeView != null)
                {
                    _adMobNativeView.setAdListener(null);
                    _adMobNativeView.destroy();
                }
            }
        });
    	
    }

    private class ADAdListener extends AdListener
    {
    	@Override
        public void onAdFailedToLoad(int error)
        {
        	ADLog.i(this, "asapppipe", "ADDD onFailedToReceiveAd with error " + error);
            // Every load failure is reported with the AdMob type, whatever the error code is.
            adViewDidFailToReceiveAd(ADAdView.adType.ANDROID_AD_ADMOB.ordinal());
        }
    	
    	@Override
        public void onAdLeftApplication()
        {
            ADLog.i(this, "asapppipe", "ADDD onAdLeftApplication");
        }
    	
    	@Override
        public void onAdLoaded()
    	{
            ADLog.i(this, "asapppipe", "ADDD onReceiveAd");

            // Raised so that a newly loaded ad is drawn above its siblings.
            _adMobNativeView.bringToFront();

            adViewDidReceiveAd(ADAdView.adType.ANDROID_AD_ADMOB.ordinal());
    	}
    	
    	@Override
        public void onAdOpened()
    	{
            ADLog.i(this, "asapppipe", "ADDD onAdOpened");
    	}
    	
    	@Override
        public void onAdClosed()
    	{
            ADLog.i(this, "asapppipe","ADDD onAdClosed");
    	}

    }
    
    /**
     *
     * initialises the AdMob SDK with the given app id
     */
    public static void initAdMobSDK(String adMobAppId)
    {
        // Static and uses the main activity as the context, so it needs no view instance.
        MobileAds.initialize(ADMainActivity.getMainActivity(), adMobAppId);
    }
    
}
