/*
 * Contract between GoogleAchievement and the implementation it loads at runtime. The outer methods
 * are the calls forwarded to that implementation, and the nested listener is how it reports
 * authentication, update and load results back.
 */
package com.lorbeza.melterex.achievement.google;

public interface GoogleAchievementInterface {
    /**
     * GoogleAchievement passes an instance of this to the implementation's constructor.
     */
    interface GoogleAchievementListener {
        void authentificationComplete(boolean isAuth, String identifier);
        void achievementUpdated(String achievementID, boolean isSuccess);
        void achievementLoaded(boolean isLoaded, String jsonAchievements);
    }
	
    boolean isAPIAvailable();

    boolean isConnectedToSystem();

    void authenticatePlayer();

    void updateAchievement(String identifier, int currentProgress, int desiredProgress,
                           int maxProgress);

    void loadAchievements();

    void showAchievements();

    void showLeaderboard(String leaderBoardID);

    void resetAchievements(String cpp_reset_callback);

    void updateScore(int score, String leaderboard_id);
}
