/*
 * Abstract base for an achievement and leaderboard service tied to a GameActivity. Subclasses
 * implement availability, login, progress, display, reset and score calls. Results travel back
 * through three native callbacks for authentication, loading and updating.
 */
package com.lorbeza.melterex.achievement;

import com.lorbeza.gameengine.GameActivity;

public abstract class LudAchievement {

    protected GameActivity m_activity;

    public LudAchievement(GameActivity activity) {
        m_activity = activity;
    }

    public abstract boolean isAPIAvailable();

    public abstract boolean isConnectedToSystem();

    public abstract void authenticatePlayer();

    public abstract void updateAchievement(final String identifier, final int currentProgress, final int desiredProgress, final int maxProgress);

    public abstract void loadAchievements();

    public abstract void showAchievements();

    public abstract void showLeaderboard(final String leaderBoardID);

    public abstract void resetAchievements(final String cpp_reset_callback);

	public abstract void updateScore(final int score, final String leaderBoardID);

    /**
     * Declared native, so the bodies are bound at runtime through JNI. Subclasses call these to
     * hand results over to native code.
     */
    public native void onAuthentificationComplete(boolean isAuth, final String identifier);

    public native void onAchievementLoaded(boolean isLoaded, final String jsonAchievements);

    public native void onAchievementUpdated(final String called_identifier, boolean isSuccess);

}
