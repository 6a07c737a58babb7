/* Stand-in for AdMob's AdSize (an ad service): a banner size in dp. BANNER, FULL_BANNER and
 * LEADERBOARD are fixed; SMART_BANNER takes the screen's width and a height chosen from the
 * screen's height. Pixel sizes come from the display density of the given context. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int _width;
    private final int _height;

    public AdSize(int width, int height) {
        _width = width;
        _height = height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (_width == FULL_WIDTH) return metrics.widthPixels;
        return Math.round(_width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = _height;
        if (_height == AUTO_HEIGHT) {
            // Short screens get a short banner, tall ones a leaderboard-high one.
            float screenHeightDp = metrics.heightPixels / metrics.density;
            if (screenHeightDp <= 400) heightDp = 32;
            else if (screenHeightDp <= 720) heightDp = 50;
            else heightDp = 90;
        }
        return Math.round(heightDp * metrics.density);
    }

    @Override
    public String toString() {
        return (_width == FULL_WIDTH ? "FULL_WIDTH" : String.valueOf(_width)) + "x"
                + (_height == AUTO_HEIGHT ? "AUTO_HEIGHT" : String.valueOf(_height)) + "_as";
    }
}
