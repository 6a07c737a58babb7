/*
 * Robolectric tests of the view layer over a freshly built ADMainActivity: ADView hierarchy,
 * frames, visibility, colour and touches, the root view and its GL surface, ADTextField and
 * ADWebView. Views are added to root so that their Android views join the activity's tree, and
 * engine callbacks are checked against the string form of the Engine log. start() clears that log
 * only after the activity is set up, so calls made during setup never count. The controller c is
 * kept so that tests can pause and resume the activity.
 */
package com.dalbetro.japppipe;

import static android.text.InputType.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalbetro.engine.Engine;
import com.dalbetro.engine.ShadowADWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ADViewTest
{
    ActivityController<ADMainActivity> c;
    ADRootView root;

    @Before
    public void start()
    {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a touch screen
        c = Robolectric.buildActivity(ADMainActivity.class);
        root = c.setup().get().getADRootView();
        Engine.clear();
    }

    /**
     * Reads a view's frame from its RelativeLayout params as left margin, top margin, width and
     * height; width or height may be MATCH_PARENT (-1) or WRAP_CONTENT (-2), and params of any
     * other type throw ClassCastException.
     */
    static String frame(View v)
    {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        return p.leftMargin + " " + p.topMargin + " " + p.width + " " + p.height;
    }

    @Test
    public void hierarchyFollowsTheAndroidViewTree()
    {
        ADView p = new ADView(), q = new ADView(), v = new ADView(1, 2, 3, 4);
        root.addSubview(p);
        root.addSubview(q);
        ViewGroup rg = root._viewGroup;
        // Taken before p gets a subview, to show that the wrapper later sits in p's old slot.
        int at = rg.indexOfChild(p._view);
        p.hide();
        p.addSubview(v); // p's view is wrapped in place; the wrapper takes the visibility and the touches
        ViewGroup pw = (ViewGroup) p._baseView;
        assertEquals(at, rg.indexOfChild(pw));
        assertSame(pw, v._view.getParent());
        assertTrue(p.isHidden() && p._view.getVisibility() == View.VISIBLE);
        // The touch listener moves too: p's own view loses it, and the wrapper gets p itself as
        // its OnTouchListener.
        assertNull(shadowOf(p._view).getOnTouchListener());
        assertSame(p, shadowOf(pw).getOnTouchListener());
        q.addSubview(v); // moves
        assertSame(q._baseView, v._view.getParent());
        q.bringToFront();
        // bringToFront moves q's base view to the last child of root's group, which Android draws
        // on top.
        assertSame(q._baseView, rg.getChildAt(rg.getChildCount() - 1));
        v.removeFromSuperview();
        assertNull(v._view.getParent());
        p.addSubview(v);
        q.removeSubview(v); // not q's: ignored
        assertSame(pw, v._view.getParent());
        p.removeSubview(v);
        assertNull(v._view.getParent());
    }

    @Test
    public void frameSizePositionCentreAndContentMode() throws InterruptedException
    {
        ADView v = new ADView(10, 20, 40, 30);
        root.addSubview(v);
        assertEquals("10 20 40 30", frame(v._view));
        assertEquals("10 20 40 30", v.getX() + " " + v.getY() + " " + v.getWidth() + " " + v.getHeight());
        v.setSize(60, 40);
        v.setPosition(5, 6);
        assertEquals("5 6 60 40", frame(v._view));
        v.setCenter(100, 100);
        // setCenter(100, 100) on a 60 by 40 frame puts x at 100 - 60/2 = 70 and y at 100 - 40/2 =
        // 80, and the centre reads back as 100, 100.
        assertEquals("70 80 100 100", v.getX() + " " + v.getY() + " " + v.getXCenter() + " " + v.getYCenter());
        v.setContentMode(ADView.OOView_ContentMode.CONTENT_SIZE);
        // CONTENT_SIZE keeps the margins but sets width and height to WRAP_CONTENT, -2.
        assertEquals("70 80 -2 -2", frame(v._view));
        assertEquals(ADView.OOView_ContentMode.CONTENT_SIZE, v.getContentMode());
        v.setSize(60, 40);
        // Any setSize returns the view to FRAME_SIZE.
        assertEquals(ADView.OOView_ContentMode.FRAME_SIZE, v.getContentMode());
        int[] read = new int[1]; // the engine's thread reads a new view's frame before the UI thread runs
        Thread engine = new Thread(() -> { ADView w = new ADView(); read[0] = w.getWidth() + w.getX(); });
        engine.start();
        engine.join();
        // The sum of width and x must equal MATCH_PARENT, -1, even though the view was built off
        // the UI thread.
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, read[0]);
    }

    @Test
    public void alphaVisibilityAndColour()
    {
        ADView v = new ADView();
        root.addSubview(v);
        v.setAlpha(0.5f);
        assertEquals(0.5f, v.getAlpha(), 0);
        v.hide();
        // hide() uses INVISIBLE, not GONE, so the view keeps its place in the layout.
        assertTrue(v._view.getVisibility() == View.INVISIBLE && v.isHidden() && !v.isVisible());
        v.show();
        assertTrue(v.isVisible() && !v.isHidden());
        v.setBackgroundColour(0, 0, 255, 128);
        // The arguments run red, green, blue, alpha: alpha 128 is 0x80 and blue 255 is 0xFF,
        // giving ARGB 0x800000FF.
        assertEquals(0x800000FF, ((ColorDrawable) v._view.getBackground()).getColor());
    }

    /**
     * Builds an event with n pointers whose ids run from 0 to n-1, with pointer i at (10 + i, 20 +
     * i); the remaining obtain arguments are zero times, state and flags, with x and y precision
     * 1.
     */
    static MotionEvent ev(int action, int n)
    {
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties();
            pp[i].id = i;
            pc[i] = new PointerCoords();
            pc[i].x = 10 + i;
            pc[i].y = 20 + i;
        }
        return obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheDeputy()
    {
        ADView v = new ADView();
        root.addSubview(v);
        View w = v._view;
        // With no deputy set, the view does not consume the touch.
        assertFalse(w.dispatchTouchEvent(ev(ACTION_DOWN, 1)));
        v.setDeputy(9);
        // Puts pointer index 1 into the action bits, which names the second pointer as the one
        // going down or up.
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        assertTrue(w.dispatchTouchEvent(ev(ACTION_DOWN, 1)));
        w.dispatchTouchEvent(ev(ACTION_POINTER_DOWN | second, 2));
        w.dispatchTouchEvent(ev(ACTION_MOVE, 2));
        w.dispatchTouchEvent(ev(ACTION_POINTER_UP | second, 2));
        w.dispatchTouchEvent(ev(ACTION_UP, 1));
        w.dispatchTouchEvent(ev(ACTION_CANCEL, 1));
        // Each call carries the deputy, the point and the event's pointer count. POINTER_DOWN and
        // POINTER_UP report only the pointer at the action index, (11, 21), while MOVE reports
        // every pointer and CANCEL reports its single pointer.
        assertEquals("[nativePointPressed(9, 10.0, 20.0, 1), nativePointPressed(9, 11.0, 21.0, 2),"
                + " nativePointDragged(9, 10.0, 20.0, 2), nativePointDragged(9, 11.0, 21.0, 2),"
                + " nativePointReleased(9, 11.0, 21.0, 2), nativePointReleased(9, 10.0, 20.0, 1),"
                + " nativePointSelectionCancelled(9, 10.0, 20.0, 1)]", Engine.calls().toString());
        Engine.clear();
        v.disableUserInteraction();
        // With interaction disabled the view still consumes the touch, but it forwards nothing.
        assertTrue(w.dispatchTouchEvent(ev(ACTION_DOWN, 1)));
        assertTrue(Engine.calls().isEmpty());
        v.enableUserInteraction();
        w.dispatchTouchEvent(ev(ACTION_DOWN, 1));
        assertEquals(1, Engine.calls().size());
    }

    @Test
    public void rootViewIsTheFullScreenContentView()
    {
        ViewGroup content = c.get().findViewById(android.R.id.content);
        assertSame(root._baseView, content.getChildAt(0));
        DisplayMetrics dm = c.get().getResources().getDisplayMetrics();
        // The root's base view fills the whole display, as given by the display metrics.
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, root._baseView.getWidth() + "x" + root._baseView.getHeight());
    }

    @Test
    public void rootViewShowsItsColour()
    {
        // The root starts opaque black; the three-argument setBackgroundColour leaves alpha at
        // 0xFF.
        assertEquals(0xFF000000, ((ColorDrawable) root._baseView.getBackground()).getColor());
        root.setBackgroundColour(0, 0, 255);
        assertEquals(0xFF0000FF, ((ColorDrawable) root._baseView.getBackground()).getColor());
    }

    /**
     * Replaces GLSurfaceView's onPause and onResume with entries in log, so the test can read the
     * order in which the activity calls them.
     */
    @Implements(GLSurfaceView.class)
    public static class GLShadow extends ShadowGLSurfaceView
    {
        String log = "";

        @Implementation
        protected void onPause() { log += "pause "; }

        @Implementation
        protected void onResume() { log += "resume"; }
    }

    /**
     * Reads GLSurfaceView's private mEGLContextClientVersion by reflection from the i-th child of
     * g.
     */
    static int eglVersion(ViewGroup g, int i)
    {
        return ReflectionHelpers.getField(g.getChildAt(i), "mEGLContextClientVersion");
    }

    @Test
    @Config(shadows = GLShadow.class)
    public void glViewInTheRootViewHandsItsEventsToTheEngine()
    {
        View gl = root._viewGroup.getChildAt(0);
        assertEquals(2, eglVersion(root._viewGroup, 0));
        // Calling the renderer's callbacks directly on the test thread sends each one to the
        // engine without a GL thread.
        GLSurfaceView.Renderer r = ReflectionHelpers.getField(gl, "mRenderer");
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 320, 480);
        r.onDrawFrame(null);
        assertEquals("[nativeSurfaceCreated(), nativeSurfaceChanged(320, 480), nativeDrawFrame()]", Engine.calls().toString());
        GLShadow s = Shadow.extract(gl);
        // Emptied first, since setup may already have paused or resumed the surface.
        s.log = "";
        c.pause().resume();
        assertEquals("pause resume", s.log);
        c.get().createSurfaceView(false);
        // The surface made with false asks for EGL version 1 and is expected to be second to last
        // among root's children.
        assertEquals(1, eglVersion(root._viewGroup, root._viewGroup.getChildCount() - 2));
    }

    ADTextField field()
    {
        // A field at (10, 100), 80 by 40, with deputy 5, added to root so that it can take focus.
        ADTextField f = new ADTextField(10, 100, 80, 40);
        root.addSubview(f);
        f.setTextFieldDeputy(5);
        return f;
    }

    @Test
    public void textFieldTextFontColourFlagsAndFrame()
    {
        ADTextField f = field();
        EditText e = (EditText) f._view;
        f.setText("hello");
        assertEquals("hello", f.getText());
        f.setText(null);
        // A null text reads back as the empty string.
        assertEquals("", f.getText());
        f.setFontSize(20);
        assertEquals(20f, e.getTextSize(), 0.01); // 20 sp at mdpi
        f.setTextColour(0, 255, 0, 255);
        assertEquals(0xFF00FF00, e.getCurrentTextColor());
        f.setAutoCorrection(true);
        f.setAutoCompletion(true);
        // Each switch adds or removes its own flag on top of TYPE_CLASS_TEXT.
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_AUTO_CORRECT | TYPE_TEXT_FLAG_AUTO_COMPLETE, e.getInputType());
        f.setAutoCorrection(false);
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_AUTO_COMPLETE, e.getInputType());
        f.setAutoCompletion(false);
        assertEquals(TYPE_CLASS_TEXT, e.getInputType());
        // a quarter of the height is added above and below
        assertEquals("10 90 80 60 80", frame(e) + " " + e.getMinWidth());
        assertTrue(Engine.calls().isEmpty()); // the engine's own setText is no edit
    }

    @Test
    public void textFieldFocusedEditsAndEnteredTextReachTheDeputy()
    {
        ADTextField f = field();
        EditText e = (EditText) f._view;
        ShadowInputMethodManager imm = shadowOf((InputMethodManager) e.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        e.append("x"); // not focused
        f.requestFocus();
        assertTrue(e.isFocused() && imm.isSoftInputVisible());
        e.append("y");
        f.dismissFocus();
        assertFalse(e.isFocused() || imm.isSoftInputVisible());
        e.append("z");
        // Of the three appends, only "y", made while the field was focused, is reported as an
        // edit.
        assertEquals("[nativeTextFieldDidEditText(5)]", Engine.calls().toString());
        Engine.clear();
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // DONE through the EditText and an Enter key with IME_NULL each send the whole text "xyz",
        // and both return false. NEXT sends nothing, and deputy 0 stops all reports, so the log
        // holds two calls.
        assertFalse(f.onEditorAction(e, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertFalse(f.onEditorAction(e, EditorInfo.IME_ACTION_NEXT, null));
        f.setTextFieldDeputy(0);
        assertFalse(f.onEditorAction(e, EditorInfo.IME_ACTION_DONE, null));
        assertEquals("[nativeTextFieldDidEnterText(5, xyz), nativeTextFieldDidEnterText(5, xyz)]", Engine.calls().toString());
    }

    @Test
    public void aFocusedFieldReportsEachEditOnceAfterTheEngineSetsItsText()
    {
        ADTextField f = field();
        f.setText("a");
        f.requestFocus();
        ((EditText) f._view).append("b");
        // The engine's setText("a") before focus is not reported, and the focused append is
        // reported exactly once.
        assertEquals("[nativeTextFieldDidEditText(5)]", Engine.calls().toString());
    }

    /**
     * ShadowWebView records loads without fetching them, so no server needs to listen at this
     * address.
     */
    static final String U = "http://127.0.0.1/";

    ADWebView w;
    WebView v;
    ShadowWebView s;

    /**
     * Adds a 100 by 100 ADWebView to root and keeps it, its WebView and that view's shadow in w, v
     * and s.
     */
    void webView()
    {
        root.addSubview(w = new ADWebView(0, 0, 100, 100));
        s = shadowOf(v = (WebView) w._view);
    }

    @Test
    public void webViewLoadsAndSettings()
    {
        webView();
        w.loadURL(U + "a");
        assertEquals(U + "a", s.getLastLoadedUrl());
        w.loadDataWithBaseURL(U, "hi");
        assertEquals(U, s.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("hi", s.getLastLoadDataWithBaseURL().data);
        assertTrue(v.getSettings().getJavaScriptEnabled());
        assertFalse(v.getSettings().getUseWideViewPort());
        w.enableScrolling(false);
        assertFalse(v.isVerticalScrollBarEnabled() || v.isHorizontalScrollBarEnabled());
    }

    /**
     * Fires the four WebViewClient callbacks that a page load would, with url as the link to
     * follow.
     */
    void pageEvents(WebViewClient wc, String url)
    {
        wc.onPageStarted(v, U, null);
        wc.onPageFinished(v, U);
        wc.onReceivedError(v, WebViewClient.ERROR_CONNECT, "refused", U);
        assertTrue(wc.shouldOverrideUrlLoading(v, url)); // never navigates by itself
    }

    @Test
    public void webViewPageEventsReachTheDeputyOnlyWhileRunning()
    {
        webView();
        WebViewClient wc = s.getWebViewClient();
        pageEvents(wc, U + "a"); // no deputy
        // The log is not cleared before the deputy is set, so the list checked below also shows
        // that nothing was sent without one.
        assertNull(s.getLastLoadedUrl());
        w.setWebViewDeputy(3);
        pageEvents(wc, U + "b");
        // With the engine's approval, the view loads the URL itself after refusing the WebView's
        // own navigation.
        assertEquals(U + "b", s.getLastLoadedUrl());
        assertEquals("[nativeWebViewDidStartLoad(3), nativeWebViewDidFinishLoad(3), nativeWebViewDidFailLoad(3),"
                + " nativeWebViewShouldStartLoadWithURL(3, " + U + "b)]", Engine.calls().toString());
        c.pause();
        Engine.clear();
        // After pause, no callback reaches the engine and the last load stays at b.
        pageEvents(wc, U + "c");
        assertTrue(Engine.calls().isEmpty());
        assertEquals(U + "b", s.getLastLoadedUrl());
    }

    @Test
    public void aLoadTheEngineRefusesIsNotLoaded()
    {
        webView();
        w.setWebViewDeputy(3);
        // Makes the engine's answer to ShouldStartLoadWithURL false; the field is static, so
        // finally restores true for later tests.
        ShadowADWebView.startLoad = false;
        try {
            assertTrue(s.getWebViewClient().shouldOverrideUrlLoading(v, U + "d"));
        } finally {
            ShadowADWebView.startLoad = true;
        }
        assertNull(s.getLastLoadedUrl());
        assertEquals("[nativeWebViewShouldStartLoadWithURL(3, " + U + "d)]", Engine.calls().toString());
    }
}
