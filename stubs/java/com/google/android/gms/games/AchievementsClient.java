// Stand-in for Play Games v2's achievements client: the player's achievements are kept by PlayGames.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public final class AchievementsClient {
    public Task<Void> unlockImmediate(String id) {
        Achievement old = get(id);
        return store(new Achievement(id, old.getType(), old.getCurrentSteps(), true), null);
    }

    /** Steps only grow. The answer says whether they unlocked it: never here, as no total is known. */
    public Task<Boolean> setStepsImmediate(String id, int steps) {
        Achievement old = get(id);
        return store(new Achievement(id, Achievement.TYPE_INCREMENTAL, Math.max(steps, old.getCurrentSteps()),
                old.getState() == Achievement.STATE_UNLOCKED), false);
    }

    /**
     * Lists only achievements this stub has stored during the run; the real client's buffer holds
     * every achievement defined for the game.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return PlayGames.forPlayer(new AnnotatedData<>(
                new AchievementBuffer(new ArrayList<>(PlayGames.s_achievements.values()))));
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.forPlayer(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    private static Achievement get(String id) {
        return PlayGames.s_achievements.getOrDefault(id, new Achievement(id, Achievement.TYPE_STANDARD, 0, false));
    }

    private static <T> Task<T> store(Achievement achievement, T result) {
        if (PlayGames.s_playerId != null) PlayGames.s_achievements.put(achievement.getAchievementId(), achievement);
        return PlayGames.forPlayer(result);
    }
}
