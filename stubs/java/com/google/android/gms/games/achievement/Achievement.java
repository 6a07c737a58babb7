/* Stand-in for Play Games' Achievement: one achievement the game registered, with one player's
 * state of it. The stand-in knows standard (not incremental) achievements only. */
package com.google.android.gms.games.achievement;

public class Achievement {

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String _achievementId;
    private final String _name;
    private final String _description;
    private final int _state;

    public Achievement(String achievementId, String name, String description, int state) {
        _achievementId = achievementId;
        _name = name;
        _description = description;
        _state = state;
    }

    public String getAchievementId() {
        return _achievementId;
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    public int getState() {
        return _state;
    }

    public int getType() {
        return TYPE_STANDARD;
    }

    /** Steps count for incremental achievements only; a standard one has none. */
    public int getCurrentSteps() {
        return 0;
    }
}
