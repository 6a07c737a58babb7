/* Stand-in for AdMob's RewardItem (an ad service): what a watched rewarded video earns. */
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
