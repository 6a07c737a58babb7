/* Stand-in for Play Games' LeaderboardVariant: the time spans and collection of a leaderboard,
 * the most scores one page holds, and the paging direction. */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_DAILY = 0;
    int TIME_SPAN_WEEKLY = 1;
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
    int NUM_SCORES_MAX = 25;
    int PAGE_NEXT = 0;
}
