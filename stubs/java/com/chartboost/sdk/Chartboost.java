/* Stand-in for the Chartboost SDK (an ad service): the activity lifecycle hooks do nothing but
 * record their names in calls (for tests), and back presses are never consumed. */
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class Chartboost {

    /** The names of the calls so far, in order. */
    public static final List<String> calls = new ArrayList<String>();

    private Chartboost() {
    }

    public static void onStart(Activity activity) {
        calls.add("onStart");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    /** True when Chartboost handled the back press; with no ad on screen it never does. */
    public static boolean onBackPressed() {
        calls.add("onBackPressed");
        return false;
    }
}
