// Stand-in for Play Games v2's buffer of loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {
    private final List<Achievement> m_achievements;

    public AchievementBuffer(List<Achievement> achievements) { m_achievements = achievements; }

    public int getCount() { return m_achievements.size(); }

    public Achievement get(int index) { return m_achievements.get(index); }

    /** Holds no native data to free. */
    public void release() {}
}
