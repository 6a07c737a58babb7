/*
 * Base for ad views: it holds the native deputy handle and relays set-up, load results and the
 * personalised-ads query to C++, tagged with an adType ordinal. Each relay is skipped while the
 * deputy is 0. Subclasses supply refreshAd and onDestroy.
 */
package com.dalbetro.japppipe;

/**
 * Abstract class that controls an Ad view
 *
 */
public abstract class ADAdView extends ADView
{	
	/**
	 * Ordinals sent to the native side are NONE 0, AMAZON 1, ADMOB 2 and FACEBOOK 3; reordering
	 * these changes the numbers.
	 */
	protected enum adType{ANDROID_AD_NONE, ANDROID_AD_AMAZON, ANDROID_AD_ADMOB, ANDROID_AD_FACEBOOK}
	private long _adViewDeputy = 0;
	
	public ADAdView()
	{
	}
	
	abstract void refreshAd();
	
    abstract void onDestroy();

    public void onPause()
    {
    }
    

    public void onResume()
    {
    	// A subclass that overrides onResume without calling super loses this bring-to-front.
    	bringToFront();
    }
    

    /**
     * 
     * @param deputy C++ object receiving the ad view callbacks
     */
	public void setAdViewDeputy(long deputy)
	{
		_adViewDeputy = deputy;
	}
	
	public void adViewDidSetUp(int adType)
    {
        ADLog.i(this, "asapppipe" ,"ADDD ADAdView.java adViewDidSetUp called with _adViewDeputy " +_adViewDeputy+"\n");
		if(_adViewDeputy != 0)
		{
            ADLog.i(this, "asapppipe" ,"ADDD ADAdView.java adViewDidSetUp actually calling nativeAdViewDidSetUp\n");
			nativeAdViewDidSetUp(_adViewDeputy, adType);			
		}
    }
	
    public void adViewDidReceiveAd(int adType)
    {
    	if(_adViewDeputy != 0)
		{
			nativeAdViewDidReceiveAd(_adViewDeputy, adType);
		}
    }

    public void adViewDidFailToReceiveAd(int adType)
    {
    	if(_adViewDeputy != 0)
		{
			nativeAdViewDidFailToReceiveAd(_adViewDeputy, adType);
		}
    }

    /**
     * 
     * @return whether personalised ads may be shown; false when no deputy is set
     */
    public boolean adViewCanShowPersonalisedAds(int adType)
    {
    	if(_adViewDeputy != 0)
		{
			return nativeAdViewCanShowPersonalisedAds(_adViewDeputy, adType);
		}
    	// With no deputy, the answer defaults to non-personalised ads.
    	return false;
    }
    

    public native void nativeAdViewDidSetUp(long deputy, int adType);
    public native void nativeAdViewDidReceiveAd(long deputy, int adType);
    public native void nativeAdViewDidFailToReceiveAd(long deputy, int adType);
    public native boolean nativeAdViewCanShowPersonalisedAds(long deputy, int adType);
    
}
