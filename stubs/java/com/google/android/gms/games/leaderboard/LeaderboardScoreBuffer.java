/* Stand-in for Play Games' LeaderboardScoreBuffer: one page of a leaderboard's scores. It also
 * remembers where the page ends (leaderboard, time span, next index), so the next page can be
 * loaded from it even after release() has emptied it. */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer {

    private final List<LeaderboardScore> _scores;
    private final String _leaderboardId;
    private final int _timeSpan;
    private final int _nextIndex;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores, String leaderboardId, int timeSpan, int nextIndex) {
        _scores = new ArrayList<>(scores);
        _leaderboardId = leaderboardId;
        _timeSpan = timeSpan;
        _nextIndex = nextIndex;
    }

    public int getCount() {
        return _scores.size();
    }

    public LeaderboardScore get(int index) {
        return _scores.get(index);
    }

    public void release() {
        _scores.clear();
    }

    public String getLeaderboardId() {
        return _leaderboardId;
    }

    public int getTimeSpan() {
        return _timeSpan;
    }

    /** Index in the leaderboard's ranking of the first score after this page. */
    public int getNextIndex() {
        return _nextIndex;
    }
}
