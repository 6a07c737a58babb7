/*
 * Placeholder Amazon view: the constructor ignores its arguments and sets no deputy, and
 * refreshAd, onPause and onDestroy return immediately, so this class itself starts no loads or
 * native callbacks.
 */
package com.dalbetro.japppipe;

/**
 * 
 * Amazon ad view; currently a stub that does not load any ads
 *
 */
public class ADAmazonAdView extends ADAdView
{

	public static final long SuccessRequestTime = 90 * 1000;
	public static final long FailedRequestTime = 30 * 1000;
	private ADView _amazonADView;
	
	  public ADAmazonAdView(final String appKey, final int adSize)
	    {
	    	super();
        }
	    
	  @Override
	  public void refreshAd()
	  {
		  return;
	  }
	  
	  @Override
	  public void removeFromSuperview()
	  {
		  super.removeFromSuperview();
	  }
	    
	    public void onPause()
	    {
	    	  return;
	    }

	    public void onDestroy()
	    {
	    	return;
	    }
	    
}
