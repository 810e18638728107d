// Stand-in for one of the player's achievements in Play Games v2.
package com.google.android.gms.games.achievement;

public final class Achievement {
    public static final int STATE_UNLOCKED = 0, STATE_REVEALED = 1, TYPE_STANDARD = 0, TYPE_INCREMENTAL = 1;
    private final String m_id;
    private final int m_type, m_steps;
    private final boolean m_unlocked;

    public Achievement(String id, int type, int steps, boolean unlocked) {
        m_id = id;
        m_type = type;
        m_steps = steps;
        m_unlocked = unlocked;
    }

    public String getAchievementId() { return m_id; }

    public int getType() { return m_type; }

    /**
     * Never gives the hidden state, which Play Games also reports.
     */
    public int getState() { return m_unlocked ? STATE_UNLOCKED : STATE_REVEALED; }

    public int getCurrentSteps() { return m_steps; }
}
