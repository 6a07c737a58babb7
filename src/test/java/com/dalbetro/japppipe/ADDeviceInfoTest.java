/*
 * Robolectric tests that ADDeviceInfo reports the display's real metrics, the locale and the
 * advertising identifier. They also check that its dpi falls back to the density bucket when the
 * reported value strays too far from it. Field initialisers set up the activity before the shared
 * instance is read.
 */
package com.dalbetro.japppipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ADDeviceInfoTest
{
    private final ADMainActivity a = Robolectric.buildActivity(ADMainActivity.class).setup().get();
    /**
     * Fields initialise in order, so the activity has been set up before the instance is fetched.
     */
    private final ADDeviceInfo info = ADDeviceInfo.get_deviceInfo();

    @Test
    @Config(qualifiers = "fr-rCA")
    public void describesScreenLocaleAndAdvertisingId() throws InterruptedException
    {
        DisplayMetrics m = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getRealMetrics(m);
        assertEquals(Arrays.asList(m.widthPixels, m.heightPixels), Arrays.asList(info.get_screenWidth(), info.get_screenHeight()));
        // The overall dpi is the smaller of the two axes.
        assertEquals(Arrays.asList(m.density, m.xdpi, m.ydpi, Math.min(m.xdpi, m.ydpi)),
                Arrays.asList(info.get_density(), info.get_dpiX(), info.get_dpiY(), info.get_dpi()));
        assertEquals("fr_CA", info.getLocaleIdentifier());
        // The advertising id arrives asynchronously. This loop polls up to 500 times, 10 ms apart
        // (about five seconds), before the identifier is compared with its AADID: prefix.
        for (int i = 0; i < 500 && info.get_advertisingIdentifier() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("AADID:" + AdvertisingIdClient.getAdvertisingIdInfo(a).getId(), info.get_deviceIdentifier());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpiFarFromTheDensityBucketFallsBackToTheBucket()
    {
        // Under xxhdpi the bucket is 480. An x dpi of 300 gives 480, while 450 and 460 give their
        // minimum, 450, which is used as it is.
        shadowOf(a.getWindowManager().getDefaultDisplay()).setXdpi(300);
        assertEquals(480f, newInfo().get_dpi(), 0f);
        shadowOf(a.getWindowManager().getDefaultDisplay()).setXdpi(450);
        shadowOf(a.getWindowManager().getDefaultDisplay()).setYdpi(460);
        assertEquals(450f, newInfo().get_dpi(), 0f);
    }

    /** A second ADDeviceInfo as the activity's start makes one, to read this test's display. */
    private ADDeviceInfo newInfo()
    {
        return ReflectionHelpers.callConstructor(ADDeviceInfo.class);
    }
}
