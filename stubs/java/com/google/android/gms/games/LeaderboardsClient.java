// Stand-in for Play Games v2's leaderboards client: the player's best scores are kept by PlayGames, and
// the leaderboard's screen holds the player's score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class LeaderboardsClient {
    public void submitScore(String leaderboardId, long score) {
        if (PlayGames.s_playerId != null) PlayGames.s_scores.merge(leaderboardId, score, Math::max);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.forPlayer(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId).putExtra("score", PlayGames.s_scores.get(leaderboardId)));
    }
}
