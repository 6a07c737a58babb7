/* Stand-in for the Chartboost SDK (an ad service): the activity lifecycle hooks do nothing, and
 * back presses are never consumed. */
package com.chartboost.sdk;

import android.app.Activity;

public final class Chartboost {

    private Chartboost() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** True when Chartboost handled the back press; with no ad on screen it never does. */
    public static boolean onBackPressed() {
        return false;
    }
}
