/*
 * Checks the jobs ADMainActivity does for the engine: turning key events into engine calls,
 * reading assets, drawables and the files directory, and playing sounds. It also checks network
 * state, URL and share activities, screen orientation, the time zone offset and GameCircle
 * readiness. Each test sets up a fresh activity and then clears the engine's record, so only calls
 * from the test body are checked. The static keysHandled flag and the default time zone outlive a
 * test, so the after method puts both back.
 */
package com.dalbetro.japppipe;

import static android.content.pm.ActivityInfo.*;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;

import com.amazon.ags.api.AmazonGamesClient;
import com.dalbetro.engine.Engine;
import com.dalbetro.engine.ShadowADMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ADMainActivityJobsTest
{
    /**
     * Captured when JUnit creates the instance, once per test, so reset can restore a zone the
     * test changed.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<ADMainActivity> c;
    private ADMainActivity a;

    @Before
    public void start()
    {
        c = Robolectric.buildActivity(ADMainActivity.class);
        a = c.setup().get();
        Engine.clear();
    }

    @After
    public void reset()
    {
        ShadowADMainActivity.keysHandled = true;
        TimeZone.setDefault(zone);
    }

    /**
     * Returns whether the activity consumed the event.
     */
    private boolean key(int action, int code)
    {
        return a.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void keysReachTheEngineAsDPadBackAndMenuCalls()
    {
        // codes and the words of pads run in parallel: codes[i] must give "nativeDPad" + word i +
        // "KeyPressed". KEYCODE_X at index 8 gives Down, KEYCODE_U and KEYCODE_Y give Menu, and
        // KEYCODE_L gives Back.
        int[] codes = {KEYCODE_DPAD_LEFT, KEYCODE_A, KEYCODE_DPAD_RIGHT, KEYCODE_D, KEYCODE_DPAD_UP, KEYCODE_W,
                KEYCODE_DPAD_DOWN, KEYCODE_S, KEYCODE_X, KEYCODE_DPAD_CENTER, KEYCODE_O, KEYCODE_SPACE,
                KEYCODE_BUTTON_L1, KEYCODE_BUTTON_L2, KEYCODE_U, KEYCODE_Y, KEYCODE_MENU, KEYCODE_BACK, KEYCODE_L,
                KEYCODE_MEDIA_PLAY_PAUSE};
        String pads = "Left Left Right Right Up Up Down Down Down Fire Fire Fire Fire Fire Menu Menu Menu Back Back Pause";
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < codes.length; i++) {
            assertTrue(key(ACTION_DOWN, codes[i]));
            expected.add("nativeDPad" + pads.split(" ")[i] + "KeyPressed");
        }
        // Of the releases, only back and menu produce calls, in release order.
        assertTrue(key(ACTION_UP, KEYCODE_BACK));
        assertTrue(key(ACTION_UP, KEYCODE_MENU));
        expected.addAll(Arrays.asList("nativeBackKeyReleased", "nativeMenuKeyReleased"));
        // Start is consumed on press and on release but adds no call, since the expected list ends
        // before it.
        assertTrue(key(ACTION_DOWN, KEYCODE_BUTTON_START));
        assertTrue(key(ACTION_UP, KEYCODE_BUTTON_START));
        assertEquals(expected, Engine.names());
        assertFalse(a.isFinishing());
    }

    @Test
    public void backDeclinedByTheEngineGetsTheDefaultHandling()
    {
        // With keysHandled false the engine still gets both back calls, yet the activity falls
        // through to default back handling and finishes.
        ShadowADMainActivity.keysHandled = false;
        key(ACTION_DOWN, KEYCODE_BACK);
        key(ACTION_UP, KEYCODE_BACK);
        assertEquals(Arrays.asList("nativeDPadBackKeyPressed", "nativeBackKeyReleased"), Engine.names());
        assertTrue(a.isFinishing());
    }

    @Test
    public void assetsDrawablesAndFilesDir() throws Exception
    {
        // A missing asset gives null, not an exception.
        assertEquals("hello from the assets\n", new String(a.getAssetBuffer("hello.txt"), "UTF-8"));
        // The length is compared with the file on disk, so the whole binary asset must be read.
        assertEquals(new File("src/test/assets/beep.wav").length(), a.getAssetBuffer("beep.wav").length);
        assertNull(a.getAssetBuffer("missing.txt"));
        // A non-image asset decodes to null.
        Bitmap square = a.getBitmapAsset("square.png");
        assertEquals(Color.RED, square.getPixel(3, 3));
        assertNull(a.getBitmapAsset("hello.txt"));
        Bitmap badge = a.getDrawableBitmap("badge");
        assertEquals(Arrays.asList(6, 3, Color.BLUE), Arrays.asList(badge.getWidth(), badge.getHeight(), badge.getPixel(5, 2)));
        assertNull(a.getDrawableBitmap("missing"));
        a.recycleBitmap(badge);
        assertTrue(badge.isRecycled());
        // The path ends with a slash, so a file name can be appended directly.
        assertEquals(a.getFilesDir().getAbsolutePath() + "/", a.getFilesDirString());
    }

    @Test
    public void soundsLoadPlayAndUnload()
    {
        // A missing asset gives -1 in place of an id.
        int id = a.loadSound("beep.wav");
        assertTrue(id >= 0);
        assertEquals(-1, a.loadSound("missing.wav"));
        // Volume 0.5 goes to both left and right, with priority 1, no loop and rate 1.5; playing
        // -1 records nothing, since only one playback appears.
        a.playSound(id, 0.5f, 1.5f);
        a.playSound(-1, 1f, 1f);
        // The pool is a static field of the activity, read by reflection; playedSounds is the
        // shadow's own record.
        SoundPool pool = ReflectionHelpers.getStaticField(ADMainActivity.class, "_soundPool");
        List<Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        assertEquals(Arrays.asList(new Playback(id, 0.5f, 0.5f, 1, 0, 1.5f)), played);
        a.unloadSound(id);
        // After destroy, unloading -1 must still return without throwing.
        c.pause().stop().destroy();
        a.unloadSound(-1);
    }

    @Test
    public void networkConnectionCountsConnecting()
    {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A connecting network counts as a connection; a disconnected one or none does not.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTING, 1, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(a.hasNetworkConnection());
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(a.hasNetworkConnection());
        cm.setActiveNetworkInfo(null);
        assertFalse(a.hasNetworkConnection());
    }

    @Test
    public void urlAndSharesStartActivities()
    {
        ShadowActivity sa = shadowOf(a);
        a.openExternalURL("https://example.com/a");
        Intent view = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/a"), view.getData());
        a.shareData("text", "https://u");
        // Shares are wrapped in a chooser, so the send intent sits in EXTRA_INTENT; its text is
        // the two arguments joined by a space.
        Intent send = sa.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "text/plain", "text https://u"),
                Arrays.asList(send.getAction(), send.getType(), send.getStringExtra(Intent.EXTRA_TEXT)));
        // The image is named by asset path; the stream points to a written file that decodes to
        // the red square.
        a.shareImage("pic", "https://u", "img/square.png");
        send = sa.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("pic https://u", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Color.RED, BitmapFactory.decodeFile(stream.getPath()).getPixel(0, 0));
        // With activity checking on, an intent nothing resolves is not started, and
        // openExternalURL still returns without throwing.
        shadowOf(a.getApplication()).checkActivities(true);
        a.openExternalURL("https://example.com/b");
        assertNull(sa.getNextStartedActivity());
    }

    @Test
    public void anImageShareWithNoImageSharesTheTextAlone()
    {
        a.shareImage("pic", "https://u", "img/missing.png");
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("pic https://u", send.getStringExtra(Intent.EXTRA_TEXT));
        // A missing image leaves a text-only share with no stream.
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void orientationRequestedAndReported()
    {
        // Requests 0 to 5 map in pairs to sensor portrait, sensor landscape and sensor; the
        // unknown value, asked at i = 6, also gives sensor.
        int[] wanted = {SCREEN_ORIENTATION_SENSOR_PORTRAIT, SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                SCREEN_ORIENTATION_SENSOR_LANDSCAPE, SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                SCREEN_ORIENTATION_SENSOR, SCREEN_ORIENTATION_SENSOR, SCREEN_ORIENTATION_SENSOR};
        for (int i = 0; i < wanted.length; i++) {
            a.requestScreenOrientation(i < 6 ? i : ADMainActivity.ADDeviceOrientationUnknown);
            assertEquals(wanted[i], a.getRequestedOrientation());
        }
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        // Rotation 0 reports 0, 90 reports 2, 180 reports 1 and 270 reports 3.
        int[] reported = {0, 2, 1, 3};
        for (int i = 0; i < 4; i++) {
            shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(rotations[i]);
            assertEquals(reported[i], a.getScreenOrientation());
        }
    }

    @Test
    public void timeZoneIntervalIsTheRawOffset()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // 5 h 30 min is 19800 s.
        assertEquals(19800, a.getTimeZoneInterval());
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The raw offset ignores daylight saving, so New York gives −5 h, −18000 s, on any date.
        assertEquals(-18000, a.getTimeZoneInterval());
    }

    @Test
    public void gameCircleTellsTheEngineWhenReadyAndPauseReleasesIt()
    {
        // Readiness is posted to the main looper, so the call arrives only after it idles.
        a.initGameCircle();
        assertFalse(Engine.names().contains("nativeOnGameCircleReady"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("nativeOnGameCircleReady"), Engine.names());
        // Pausing shuts the client down; a second init reports ready again.
        a.pauseGameCircle();
        assertFalse(AmazonGamesClient.isInitialized());
        a.initGameCircle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("nativeOnGameCircleReady", "nativeOnGameCircleReady"), Engine.names());
        assertTrue(AmazonGamesClient.isInitialized());
    }
}
