/*
 * Collects device facts once: the API level, manufacturer and model, screen size, dpi and density,
 * plus a device identifier. A single instance is built lazily by the holder class, and its
 * constructor reads display metrics from the main activity and corrects dpi or density against the
 * nominal density bucket. The identifier lookup runs on an AsyncTask thread: it tries the
 * advertising id first, then the Wi-Fi MAC or Build.SERIAL, so identifier getters can return null
 * until that task finishes. Screen size and insets can be overwritten later through the refresh
 * methods, while dpi and density keep their constructor values.
 */
package com.dalbetro.japppipe;

import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class ADDeviceInfo
{
    /**
     * The JVM builds the instance on the first access to this class, once, so the constructor runs
     * only when get_deviceInfo is first called and the main activity can supply its window
     * manager.
     */
    private static class OODeviceInfoHolder
    {
        public static ADDeviceInfo _deviceInfo = new ADDeviceInfo();
    }

    private ADDeviceInfo()
    {
        // Stored as a decimal string; generateDeviceIdentifier parses it back with
        // Float.parseFloat to compare against API levels.
        _systemVersion = "" + Build.VERSION.SDK_INT;
        _deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        ADLog.i(this,  "asapppipe", "Sys Vers = " + _systemVersion + "; _deviceModel = " + _deviceModel);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        // getMetrics reports the usable area, which can leave out system decorations; on API 17
        // and later getRealMetrics below overwrites it with the full physical size.
        ADMainActivity.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        _screenWidth = displayMetrics.widthPixels;
        _screenHeight = displayMetrics.heightPixels;
        _visibleDisplayFrame = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            ADMainActivity.getMainActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            _screenWidth = displayMetrics.widthPixels;
            _screenHeight = displayMetrics.heightPixels;
        }
        // The dpi and density values come from whichever metrics call ran last, and the smaller
        // axis dpi is kept as the single dpi.
        _dpiX = displayMetrics.xdpi;
        _dpiY = displayMetrics.ydpi;
        _dpi = Math.min(_dpiX, _dpiY);
        _density = displayMetrics.density;
        // Nominal dpi of the density bucket reported by the system
        float densityDpi = displayMetrics.densityDpi;
        // The thresholds are tested in rising order, each match overriding the earlier one; e.g.
        // density 2.625 passes every test up to the 2.625 one and gives 420. The 480 and 640
        // buckets are also taken when densityDpi reports them exactly, even below their density
        // threshold.
        float typicalDpi = DPI_160;
        if (_density < 1.0)
            typicalDpi = DPI_120;
        if (_density >= 1.0)
            typicalDpi = DPI_160;
        if (_density >= 1.5)
            typicalDpi = DPI_240;
        if (_density >= 1.75)
            typicalDpi = DPI_280;
        if (_density >= 2.0)
            typicalDpi = DPI_320;
        if (_density >= 2.25)
            typicalDpi = DPI_360;
        if (_density >= 2.5)
            typicalDpi = DPI_400;
        if (_density >= 2.625)
            typicalDpi = DPI_420;
        if (_density >= 3.0 || densityDpi == DPI_480)
            typicalDpi = DPI_480;
        if (_density >= 3.5)
            typicalDpi = DPI_560;
        if (_density >= 4.0 || densityDpi == DPI_640)
            typicalDpi = DPI_640;
        /* On older devices with density 2.0 and a dpi above the nominal one,
         * try to correct the density; otherwise fall back to the nominal dpi
         * when the reported one is far off.
         */
        if (_density == 2.0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && _dpi > typicalDpi)
        {
            // Rounds dpi over 160 to a whole density; e.g. dpi 400 gives 2.5, rounded to 3, so
            // density becomes 3.0, while dpi 330 gives 2 and density stays 2.0.
            float fakeDensity = Math.round(_dpi / DPI_160);
            if (fakeDensity >= 2.0)
                _density = fakeDensity;
        }
        else if (Math.abs(_dpi - typicalDpi) >= 75)
        {
            // A reported dpi 75 or more away from the bucket is replaced; e.g. density 3.0 with
            // dpi 300 is 180 away from 480, so dpi becomes 480.
            _dpi = typicalDpi;
        }

        // The task started next fills these on a background thread, so the log line below and
        // early getter calls may still see null.
        _deviceIdentifier = null;
        _advertisingIdentifier = null;
        generateAdvertisingIdentifier();

        ADLog.i(this, "asapppipe", 
            "Resolution(" + _screenWidth + "," + _screenHeight + ") dpi(" + _dpiX + "," + _dpiY + "), dpi = " + _dpi + " density:" + _density
                                + " deviceId:" + _deviceIdentifier);
    }

    public static ADDeviceInfo get_deviceInfo()
    {
        return OODeviceInfoHolder._deviceInfo;
    }

    /**
     * Only the size changes; dpi and density keep their constructor values.
     */
    public void refreshScreensize(int screenWidth, int screenHeight)
    {
        _screenWidth = screenWidth;
        _screenHeight = screenHeight;
    }

    /**
     * The Rect serves only as four inset slots, so bottom and right hold inset amounts rather than
     * coordinates. It is created lazily, and the inset getters report 0 until this is first
     * called.
     */
    public void refreshWindowInsets(int safeAreaInsetTop, int safeAreaInsetBottom, int safeAreaInsetLeft, int safeAreaInsetRight)
    {
        if (_visibleDisplayFrame == null)
            _visibleDisplayFrame = new Rect();

        _visibleDisplayFrame.top = safeAreaInsetTop;
        _visibleDisplayFrame.bottom = safeAreaInsetBottom;
        _visibleDisplayFrame.left = safeAreaInsetLeft;
        _visibleDisplayFrame.right = safeAreaInsetRight;
    }

    public int get_screenWidth()
    {
        return _screenWidth;
    }

    public int get_screenHeight()
    {
        return _screenHeight;
    }

    public int get_safeAreaInsetLeft()
    {
        return _visibleDisplayFrame != null ? _visibleDisplayFrame.left : 0;
    }

    public int get_safeAreaInsetRight()
    {
        return _visibleDisplayFrame != null ? _visibleDisplayFrame.right : 0;
    }

    public int get_safeAreaInsetTop()
    {
        return _visibleDisplayFrame != null ? _visibleDisplayFrame.top : 0;
    }

    public int get_safeAreaInsetBottom()
    {
        return _visibleDisplayFrame != null ? _visibleDisplayFrame.bottom : 0;
    }

    public float get_dpiX()
    {
        return _dpiX;
    }

    public float get_dpiY()
    {
        return _dpiY;
    }

    public float get_dpi()
    {
        return _dpi;
    }

    public float get_density()
    {
        return _density;
    }

    /**
     * Rebuilt on each call from the current configuration, e.g. language it and country IT give
     * it_IT; an empty country leaves a trailing underscore.
     */
    public String getLocaleIdentifier()
    {
        String localeIdentifier = 
            ADMainActivity.getMainActivity().getResources().getConfiguration().locale.getLanguage()
            + "_" + ADMainActivity.getMainActivity().getResources().getConfiguration().locale.getCountry();
        return localeIdentifier;
    }

    public String get_systemVersion()
    {
        return _systemVersion;
    }

    public String get_deviceModel()
    {
        return _deviceModel;
    }

    /**
     * Prefers the advertising id once the background task has set it, otherwise returns the MAC or
     * serial fallback, or null if neither was found.
     */
    public String get_deviceIdentifier()
    {
        return _advertisingIdentifier != null ? _advertisingIdentifier : _deviceIdentifier;
    }

    public String get_advertisingIdentifier()
    {
        return _advertisingIdentifier;
    }

    /**
     * The advertising id lookup blocks, so it runs here off the main thread; any exception leaves
     * the advertising id null and triggers the fallback below.
     */
    private class GetAdIdTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                String advId = AdvertisingIdClient.getAdvertisingIdInfo(ADMainActivity.getMainActivity()).getId();
                if (advId != null)
                {
                    // The AADID: prefix keeps this id apart from the MAC: and SN: forms that
                    // get_deviceIdentifier can also return.
                    _advertisingIdentifier = "AADID:" + advId;
                }
            }
            catch (Exception e)
            {
                _advertisingIdentifier = null;
            }

            if (_advertisingIdentifier == null)
            {
                generateDeviceIdentifier();
            }

            ADLog.v(this, "asapppipe", "_advertisingIdentifier = " + _advertisingIdentifier);
            return null;
        }
    }

    private void generateAdvertisingIdentifier()
    {
        new GetAdIdTask().execute();
    }

    /**
     * Sets _deviceIdentifier at most once, trying the Wi-Fi MAC below API 23 and then
     * Build.SERIAL; nothing is changed while an advertising id is present.
     */
    @SuppressWarnings("deprecation")
    private void generateDeviceIdentifier()
    {
        if (_advertisingIdentifier == null)
        {
            if (_deviceIdentifier == null)
            {
                if ((Float.parseFloat(get_systemVersion()) < Build.VERSION_CODES.M))
                {
                    WifiManager wifiMan = (WifiManager) ADMainActivity.getMainActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                    if (wifiMan != null)
                    {
                        WifiInfo wifiInf = wifiMan.getConnectionInfo();
                        if (wifiInf != null)
                        {
                            String macAddress = wifiInf.getMacAddress();
                            // A missing or rejected MAC leaves _deviceIdentifier null, so the
                            // serial step below is tried.
                            if (macAddress != null && !macAddress.equals("02:00:00:00:00:00"))
                            {
                                _deviceIdentifier = "MAC:" + macAddress;
                            }
                        }
                    }
                }
            }

            if ((_deviceIdentifier == null) && (Build.SERIAL != null) && (!Build.SERIAL.isEmpty()))
            {
                String iddev = Build.SERIAL;
                // A serial that parses as the integer 0, such as 0000, is dropped; a non-numeric
                // serial throws, the exception is ignored, and the serial is kept, e.g. unknown
                // becomes SN:unknown.
                try
                {
                    int ibuf = Integer.parseInt(iddev);
                    if (ibuf == 0)
                        iddev = null;
                }
                catch (Exception e)
                {
                }
                if (iddev != null)
                    _deviceIdentifier = "SN:" + iddev;
            }
        }
        ADLog.v(this, "asapppipe", "_deviceIdentifier = " + _deviceIdentifier);
    }

    /**
     * These are compile-time constants, so the constructor can use them even though they are
     * declared after it.
     */
    private final int DPI_120 = 120;
    private final int DPI_160 = 160;
    private final int DPI_240 = 240;
    private final int DPI_280 = 280;
    private final int DPI_320 = 320;
    private final int DPI_360 = 360;
    private final int DPI_400 = 400;
    private final int DPI_420 = 420;
    private final int DPI_480 = 480;
    private final int DPI_560 = 560;
    private final int DPI_640 = 640;

    private String _systemVersion, _deviceModel;
    // Written by the advertising id task on its own thread.
    private volatile String _deviceIdentifier, _advertisingIdentifier;
    private int _screenWidth, _screenHeight;
    private Rect _visibleDisplayFrame;
    private float _dpi, _dpiX, _dpiY, _density;
}
