/* Stand-in for the Amazon games client's callback (a withdrawn game service): how initialize
 * answers. */
package com.amazon.ags.api;

public interface AmazonGamesCallback {

    void onServiceReady(AmazonGamesClient amazonGamesClient);

    void onServiceNotReady(AmazonGamesStatus status);
}
