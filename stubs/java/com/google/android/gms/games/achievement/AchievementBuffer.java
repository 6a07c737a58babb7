/* Stand-in for Play Games' AchievementBuffer: the loaded achievements; release() empties it. */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Iterable, unlike the Play Games buffer, which is.
 */
public class AchievementBuffer {

    private final List<Achievement> _achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        _achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return _achievements.size();
    }

    public Achievement get(int index) {
        return _achievements.get(index);
    }

    public void release() {
        _achievements.clear();
    }
}
