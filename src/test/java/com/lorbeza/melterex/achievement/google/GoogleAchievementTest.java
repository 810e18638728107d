/*
 * Drives GoogleAchievement on a Robolectric GameActivity and reads the results it reports to the
 * engine as LudAchievement lines. Play services count as present when a package named
 * com.google.android.gms is installed in the shadow package manager. Without that package,
 * sign-in, updates and loads all report false and no screen is started. With it, the player signs
 * in, and achievement progress, scores, and the achievements and leaderboard screens all work.
 */
package com.lorbeza.melterex.achievement.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lorbeza.EngineLog;
import com.lorbeza.gameengine.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleAchievementTest
{
    private GameActivity m_activity;

    /** The achievements as the engine makes them, on a running game. */
    private GoogleAchievement start()
    {
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        return new GoogleAchievement(m_activity);
    }

    /** What the engine was told once the requests' results arrived. */
    private static String reported()
    {
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the main looper first, so results delivered there are logged before the last line
        // is read.
        return EngineLog.last();
    }

    @Test
    public void withoutPlayServicesNothingSignsIn()
    {
        GoogleAchievement achievement = start();
        assertFalse(achievement.isAPIAvailable());
        achievement.authenticatePlayer();
        // A failed sign-in leaves the second argument empty; a successful one below gives "g"
        // followed by digits.
        assertEquals("native LudAchievement.onAuthentificationComplete(false, )", reported());
        assertFalse(achievement.isConnectedToSystem());
        achievement.updateAchievement("first_win", 0, 1, 1);
        assertEquals("native LudAchievement.onAchievementUpdated(first_win, false)", reported());
        achievement.loadAchievements();
        assertEquals("native LudAchievement.onAchievementLoaded(false, )", reported());
        achievement.showAchievements();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a signed-in player, no achievements screen is started.
        assertNull(shadowOf(m_activity).getNextStartedActivityForResult());
    }

    @Test
    public void signedInPlayerUpdatesLoadsAndShowsAchievementsAndScores()
    {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing a package with this name makes isAPIAvailable return true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        GoogleAchievement achievement = start();
        assertTrue(achievement.isAPIAvailable());
        achievement.authenticatePlayer();
        assertTrue(reported().matches("native LudAchievement\\.onAuthentificationComplete\\(true, g\\d+\\)"));
        assertTrue(achievement.isConnectedToSystem());

        // The load below reports ten_wins at progress 3 and still locked.
        achievement.updateAchievement("ten_wins", 0, 3, 10);
        assertEquals("native LudAchievement.onAchievementUpdated(ten_wins, true)", reported());
        achievement.loadAchievements();
        assertEquals("native LudAchievement.onAchievementLoaded(true, [{\"identifier\":\"ten_wins\",\"unlocked\":false,\"progress\":3}])", reported());
        // Going from 3 to 10 of 10 unlocks the achievement: the next load reports unlocked as
        // true.
        achievement.updateAchievement("ten_wins", 3, 10, 10);
        assertEquals("native LudAchievement.onAchievementUpdated(ten_wins, true)", reported());
        achievement.loadAchievements();
        assertEquals("native LudAchievement.onAchievementLoaded(true, [{\"identifier\":\"ten_wins\",\"unlocked\":true,\"progress\":3}])", reported());

        achievement.showAchievements();
        shadowOf(Looper.getMainLooper()).idle();
        // showAchievements starts the Games achievements screen for a result.
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(m_activity).getNextStartedActivityForResult().intent.getAction());
        achievement.updateScore(120, "best_time");
        achievement.showLeaderboard("best_time");
        shadowOf(Looper.getMainLooper()).idle();
        Intent leaderboard = shadowOf(m_activity).getNextStartedActivityForResult().intent;
        assertEquals("best_time", leaderboard.getStringExtra("leaderboardId"));
        // The leaderboard intent carries the board id and the score sent before it, 120.
        assertEquals(120, leaderboard.getLongExtra("score", 0));

        // resetAchievements reports false for the id it was given, without any idle before the log
        // is read.
        achievement.resetAchievements("reset_done");
        assertEquals("native LudAchievement.onAchievementUpdated(reset_done, false)", EngineLog.last());
    }
}
