/* Stand-in for Play Games' LeaderboardsClient (a game's server, in memory for the process): every
 * score submitted to a leaderboard is kept with its time. A time span's ranking holds each
 * player's best score in the span (daily: the last 24 hours, weekly: the last 7 days), best first,
 * the earlier one first on a tie. The current player's score and rank, the top scores and the next
 * pages are read from that ranking. Any leaderboard id is accepted; one nobody submitted to is
 * empty. Only the public collection exists. The leaderboard screens are plain intents. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static class Submission {
        final Player player;
        final long score;
        final long time;

        Submission(Player player, long score, long time) {
            this.player = player;
            this.score = score;
            this.time = time;
        }
    }

    /** leaderboard id -> every score submitted to it, oldest first. */
    private static final Map<String, List<Submission>> _boards = new HashMap<>();

    private final Player _player;

    LeaderboardsClient(Player player) {
        _player = player;
    }

    public static class LeaderboardScores {

        private final Leaderboard _leaderboard;
        private final LeaderboardScoreBuffer _scores;

        LeaderboardScores(Leaderboard leaderboard, LeaderboardScoreBuffer scores) {
            _leaderboard = leaderboard;
            _scores = scores;
        }

        public Leaderboard getLeaderboard() {
            return _leaderboard;
        }

        public LeaderboardScoreBuffer getScores() {
            return _scores;
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARDS));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan) {
        return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARD));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        long now = System.currentTimeMillis();
        ScoreSubmissionData.Result[] results = new ScoreSubmissionData.Result[3];
        for (int span = LeaderboardVariant.TIME_SPAN_DAILY; span <= LeaderboardVariant.TIME_SPAN_ALL_TIME; span++) {
            Submission best = null;
            for (Submission s : ranking(leaderboardId, span, now)) {
                if (s.player.getPlayerId().equals(_player.getPlayerId())) {
                    best = s;
                }
            }
            results[span] = new ScoreSubmissionData.Result(best == null || score > best.score ? score : best.score);
        }
        List<Submission> board = _boards.get(leaderboardId);
        if (board == null) {
            board = new ArrayList<>();
            _boards.put(leaderboardId, board);
        }
        board.add(new Submission(_player, score, now));
        return Task.forResult(new ScoreSubmissionData(leaderboardId, results));
    }

    /** The current player's best score in the time span with its rank; null data when it has none. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        List<Submission> ranking = ranking(leaderboardId, timeSpan, System.currentTimeMillis());
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).player.getPlayerId().equals(_player.getPlayerId())) {
                return Task.forResult(new AnnotatedData<LeaderboardScore>(scoreAt(ranking, i)));
            }
        }
        return Task.forResult(new AnnotatedData<LeaderboardScore>(null));
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults) {
        return page(leaderboardId, timeSpan, 0, maxResults);
    }

    /** The page after the buffer's, read from the ranking as it is now. */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        if (pageDirection != LeaderboardVariant.PAGE_NEXT) {
            return Task.forException(new IllegalArgumentException("unknown page direction " + pageDirection));
        }
        return page(buffer.getLeaderboardId(), buffer.getTimeSpan(), buffer.getNextIndex(), maxResults);
    }

    static void reset() {
        _boards.clear();
    }

    private static Task<AnnotatedData<LeaderboardScores>> page(String leaderboardId, int timeSpan, int start, int maxResults) {
        if (maxResults < 1 || maxResults > LeaderboardVariant.NUM_SCORES_MAX) {
            return Task.forException(new IllegalArgumentException(
                    "maxResults must be from 1 to " + LeaderboardVariant.NUM_SCORES_MAX + ", not " + maxResults));
        }
        List<Submission> ranking = ranking(leaderboardId, timeSpan, System.currentTimeMillis());
        int end = Math.min(ranking.size(), start + maxResults);
        List<LeaderboardScore> scores = new ArrayList<>();
        for (int i = start; i < end; i++) {
            scores.add(scoreAt(ranking, i));
        }
        LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(scores, leaderboardId, timeSpan, Math.max(start, end));
        return Task.forResult(new AnnotatedData<LeaderboardScores>(
                new LeaderboardScores(new Leaderboard(leaderboardId), buffer)));
    }

    /** Each player's best submission within the time span, best first, the earlier first on a tie. */
    private static List<Submission> ranking(String leaderboardId, int timeSpan, long now) {
        long since = Long.MIN_VALUE;
        if (timeSpan == LeaderboardVariant.TIME_SPAN_DAILY) {
            since = now - DAY_MS;
        } else if (timeSpan == LeaderboardVariant.TIME_SPAN_WEEKLY) {
            since = now - 7 * DAY_MS;
        }
        Map<String, Submission> bests = new LinkedHashMap<>();
        List<Submission> board = _boards.get(leaderboardId);
        if (board != null) {
            for (Submission s : board) {
                Submission best = bests.get(s.player.getPlayerId());
                if (s.time >= since && (best == null || s.score > best.score)) {
                    bests.put(s.player.getPlayerId(), s);
                }
            }
        }
        List<Submission> ranking = new ArrayList<>(bests.values());
        Collections.sort(ranking, new Comparator<Submission>() {
            @Override
            public int compare(Submission a, Submission b) {
                return a.score != b.score ? Long.compare(b.score, a.score) : Long.compare(a.time, b.time);
            }
        });
        return ranking;
    }

    /** The ranking's entry at index as a score; equal scores share the rank of the first of them. */
    private static LeaderboardScore scoreAt(List<Submission> ranking, int index) {
        int first = index;
        while (first > 0 && ranking.get(first - 1).score == ranking.get(index).score) {
            first--;
        }
        Submission s = ranking.get(index);
        return new LeaderboardScore(s.player, s.score, first + 1);
    }
}
