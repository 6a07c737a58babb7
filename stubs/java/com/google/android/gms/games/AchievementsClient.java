/* Stand-in for Play Games' AchievementsClient (a game's server, in memory for the process): the
 * achievements are the ones the game registered (registerAchievement, for tests), each hidden or
 * revealed at first. Unlocking and revealing change the client's player's state only; an id that
 * was never registered fails with status 3001. The achievements screen is a plain intent. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;

    /** achievement id -> its definition (state: the one a player starts with), in registration order. */
    private static final Map<String, Achievement> _definitions = new LinkedHashMap<>();
    /** player id -> (achievement id -> state), for the achievements the player changed. */
    private static final Map<String, Map<String, Integer>> _states = new HashMap<>();

    private final Player _player;

    AchievementsClient(Player player) {
        _player = player;
    }

    /** For tests: defines (or redefines) an achievement of the game, hidden or revealed at first. */
    public static void registerAchievement(String achievementId, String name, String description, boolean hidden) {
        _definitions.put(achievementId, new Achievement(achievementId, name, description,
                hidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED));
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    /** Every registered achievement, in registration order, with this player's state. */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<>();
        for (Achievement definition : _definitions.values()) {
            achievements.add(new Achievement(definition.getAchievementId(), definition.getName(),
                    definition.getDescription(), stateOf(definition)));
        }
        return Task.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(achievements)));
    }

    public Task<Void> unlockImmediate(String achievementId) {
        Achievement definition = _definitions.get(achievementId);
        if (definition == null) {
            return unknown(achievementId);
        }
        setState(achievementId, Achievement.STATE_UNLOCKED);
        return Task.forResult(null);
    }

    /** A hidden achievement becomes revealed; a revealed or unlocked one stays as it is. */
    public Task<Void> revealImmediate(String achievementId) {
        Achievement definition = _definitions.get(achievementId);
        if (definition == null) {
            return unknown(achievementId);
        }
        if (stateOf(definition) == Achievement.STATE_HIDDEN) {
            setState(achievementId, Achievement.STATE_REVEALED);
        }
        return Task.forResult(null);
    }

    static void reset() {
        _definitions.clear();
        _states.clear();
    }

    private int stateOf(Achievement definition) {
        Map<String, Integer> states = _states.get(_player.getPlayerId());
        Integer state = states == null ? null : states.get(definition.getAchievementId());
        return state == null ? definition.getState() : state;
    }

    private void setState(String achievementId, int state) {
        Map<String, Integer> states = _states.get(_player.getPlayerId());
        if (states == null) {
            states = new HashMap<>();
            _states.put(_player.getPlayerId(), states);
        }
        states.put(achievementId, state);
    }

    private static Task<Void> unknown(String achievementId) {
        return Task.forException(new ApiException(STATUS_ACHIEVEMENT_UNKNOWN, "unknown achievement " + achievementId));
    }
}
