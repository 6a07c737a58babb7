/* Stand-in for AdMob's AdMobAdapter (an ad service): only its class is used, as the key of an
 * AdRequest's network extras bundle. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
