/*
 * Turns ADView's content view into a WebView whose page-load events and link navigation go to
 * native code through a second handle, _webViewDeputy, kept apart from the touch handle. Every
 * WebView call is queued through runOnUiThread, and the casts of _view to WebView depend on the
 * WebView having replaced the plain view first. Link clicks never navigate on their own: the
 * client defers each one to native code and loads it only on approval.
 */
package com.dalbetro.japppipe;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ADWebView extends ADView{
	
	/**
	 * Handle for page-load callbacks; 0 means none is set and those callbacks are dropped.
	 */
	protected long _webViewDeputy = 0;
	
    @SuppressWarnings("unused")
    public ADWebView(){
		// replaces the plain view set up by the super constructor with a WebView
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	// The argument's static type WebView selects the overload below, not ADView's View
		    	// version, so the WebView setup runs; the fresh params it creates replace those
		    	// from the super constructor.
		    	initWithNativeView(new WebView(ADMainActivity.getMainActivity()));				
			}
		});
    }
    
    @SuppressWarnings("unused")
    public ADWebView(int x, int y, int w, int h) {
		this();
		// setFrame's runnable reads _layoutParams when it runs, so it sizes whichever params
		// object is current at that moment.
		setFrame(x, y, w, h);
		// Transparent, so the page is drawn over whatever lies beneath.
		setBackgroundColour(Color.TRANSPARENT);
    }
    
	protected void initWithNativeView(WebView v){
		// Transparency and, from Honeycomb, a software layer are set before the view is installed.
		v.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		v.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		super.initWithNativeView(v);
		
		// These follow super.initWithNativeView, which has already made _view this WebView, so the
		// casts in their runnables succeed.
		setJavascriptsEnabled(true);
		setUseWideViewPort(false);
		
    	((WebView)_view).setWebViewClient(new ADWebViewClient());
    	((WebView)_view).setWebChromeClient(new WebChromeClient());
	}
	
    public void setWebViewDeputy(long deputy){
    	_webViewDeputy = deputy;
    }
	
	public void loadURL(final String url){
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ADLog.i(this,"asapppipe", "loading url " + url);
				((WebView)_view).loadUrl(url);				
			}
		});
	}
	
	public void loadDataWithBaseURL(final String baseUrl, final String data){
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ADLog.i(this,"asapppipe", "loading base url " + baseUrl + " with content string " + data);
				((WebView)_view).loadDataWithBaseURL(baseUrl, data, null, null, null);				
			}
		});
	}
	
	public void setJavascriptsEnabled(final boolean enabled){
    	_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((WebView)_view).getSettings().setJavaScriptEnabled(enabled);				
			}
		});
	}
	
	public void setUseWideViewPort(final boolean enabled){
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((WebView)_view).getSettings().setUseWideViewPort(enabled);				
			}
		});
	}
	
	public void enableScrolling(final boolean enable){
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((WebView)_view).setVerticalScrollBarEnabled(enable);
				((WebView)_view).setHorizontalScrollBarEnabled(enable);
			}
		});
	}
	
    public native void nativeWebViewDidStartLoad(long deputy);
    public native void nativeWebViewDidFailLoad(long deputy);
    public native boolean nativeWebViewShouldStartLoadWithURL(long deputy, String url);
    public native void nativeWebViewDidFinishLoad(long deputy);

	
	private class ADWebViewClient extends WebViewClient{
		
		@Override
 	   	public boolean shouldOverrideUrlLoading(WebView view, String url){
			// With no activity or a paused one the link is swallowed, since returning true stops
			// the WebView loading it.
			if (ADMainActivity.getMainActivity() == null || ADMainActivity.getMainActivity().isPaused()) return true;
     	   	ADLog.i(this,"asapppipe", "shouldOverrideUrlLoading url " + url);
     	    // Navigation happens only through loadURL when native code approves; with no handle
     	    // set every link is ignored.
     	    if (_webViewDeputy != 0){
     	    	boolean shouldStart = nativeWebViewShouldStartLoadWithURL(_webViewDeputy, url);
     	    	if (shouldStart){
     	    		loadURL(url);
     	    	}
     	    }
     	    return true;
     	}
     	
     	@Override
 		public void onPageFinished(WebView view, String url){
     	    ADLog.v(this,"asapppipe", "onPageFinished");
			if (ADMainActivity.getMainActivity() == null || ADMainActivity.getMainActivity().isPaused()) return;

			// Background is reset to transparent after each page, before native code is told the
			// load finished.
			setBackgroundColour(Color.TRANSPARENT);
			if (_webViewDeputy != 0){
     	    	nativeWebViewDidFinishLoad(_webViewDeputy);
     	    }
     	}
     	
     	@Override
 		public void onPageStarted(WebView view, String url, Bitmap favicon){
     	    ADLog.v(this,"asapppipe", "onPageStarted url " + url);
			if (ADMainActivity.getMainActivity() == null || ADMainActivity.getMainActivity().isPaused()) return;

			if (_webViewDeputy != 0){
     	    	nativeWebViewDidStartLoad(_webViewDeputy);
     	    }
     	}
     	
     	@Override
     	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
     	    ADLog.v(this,"asapppipe", "onReceivedError");
			// Errors are reported without code or URL; native code only learns that the load
			// failed.
			if (ADMainActivity.getMainActivity() == null || ADMainActivity.getMainActivity().isPaused()) return;

			if (_webViewDeputy != 0){
     	    	nativeWebViewDidFailLoad(_webViewDeputy);
     	    }
     	}
	}
}
