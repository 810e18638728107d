// Stand-in for Play Games v2's players client.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class PlayersClient {
    public Task<String> getCurrentPlayerId() { return PlayGames.forPlayer(PlayGames.s_playerId); }
}
