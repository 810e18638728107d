// Stand-in for Play Games v2's sign-in: it succeeds where the device has Play services' package, for the
// device's player, whose id is made once per run.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Random;

public final class GamesSignInClient {
    private static final String PLAYER_ID = "g" + (new Random().nextLong() >>> 1);
    private final Activity m_activity;

    GamesSignInClient(Activity activity) { m_activity = activity; }

    public Task<AuthenticationResult> signIn() {
        PlayGames.s_playerId = null;
        try {
            m_activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            PlayGames.s_playerId = PLAYER_ID;
        } catch (PackageManager.NameNotFoundException e) {
            // No Play services: nobody signs in.
        }
        return Tasks.forResult(new AuthenticationResult(PlayGames.s_playerId != null));
    }
}
