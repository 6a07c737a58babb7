/*
 * Stand-in for the native engine's side of ADWebView: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADWebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ADWebView.class)
public class ShadowADWebView extends ShadowADView
{
    /** The engine's answer to "should start load"; tests set it false to see a refused load, and reset it. */
    public static boolean startLoad = true;

    @Implementation
    protected void nativeWebViewDidStartLoad(long deputy)
    {
        Engine.record("nativeWebViewDidStartLoad", deputy);
    }

    @Implementation
    protected void nativeWebViewDidFailLoad(long deputy)
    {
        Engine.record("nativeWebViewDidFailLoad", deputy);
    }

    @Implementation
    protected boolean nativeWebViewShouldStartLoadWithURL(long deputy, String url)
    {
        Engine.record("nativeWebViewShouldStartLoadWithURL", deputy, url);
        return startLoad;
    }

    @Implementation
    protected void nativeWebViewDidFinishLoad(long deputy)
    {
        Engine.record("nativeWebViewDidFinishLoad", deputy);
    }
}
