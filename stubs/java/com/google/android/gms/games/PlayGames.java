// Stand-in for Play Games v2's clients (play-services-games-v2, which no registry serves here): it plays
// Play Games on the device, with the signed-in player, its achievements and best scores in memory.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayGames {
    static String s_playerId;
    static final Map<String, Achievement> s_achievements = new LinkedHashMap<>();
    static final Map<String, Long> s_scores = new HashMap<>();

    public static GamesSignInClient getGamesSignInClient(Activity activity) { return new GamesSignInClient(activity); }

    public static PlayersClient getPlayersClient(Activity activity) { return new PlayersClient(); }

    public static AchievementsClient getAchievementsClient(Activity activity) { return new AchievementsClient(); }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) { return new LeaderboardsClient(); }

    /** The result for a signed-in player; without one, the task fails. */
    static <T> Task<T> forPlayer(T result) {
        return s_playerId != null ? Tasks.forResult(result) : Tasks.<T>forException(new IllegalStateException("sign-in required"));
    }
}
