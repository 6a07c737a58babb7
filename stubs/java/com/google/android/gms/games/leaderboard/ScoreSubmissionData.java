/* Stand-in for Play Games' ScoreSubmissionData: what submitting a score did, for each time span:
 * the player's best score in that span afterwards. */
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {

    private final String _leaderboardId;
    private final Result[] _results;

    /** results[timeSpan] is the result for LeaderboardVariant.TIME_SPAN_* timeSpan. */
    public ScoreSubmissionData(String leaderboardId, Result[] results) {
        _leaderboardId = leaderboardId;
        _results = results.clone();
    }

    public String getLeaderboardId() {
        return _leaderboardId;
    }

    /** The result for the time span, or null for an unknown time span. */
    public Result getScoreResult(int timeSpan) {
        return timeSpan >= 0 && timeSpan < _results.length ? _results[timeSpan] : null;
    }

    public static final class Result {

        public final long rawScore;

        public Result(long rawScore) {
            this.rawScore = rawScore;
        }
    }
}
