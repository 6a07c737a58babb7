/* Stand-in for the Amazon games client's features (a withdrawn game service): those the activity
 * asks for. */
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements,
    Leaderboards
}
