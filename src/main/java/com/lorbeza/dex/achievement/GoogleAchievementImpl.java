/*
 * Connects the game's achievement and leaderboard calls to the Play Games services v2 clients.
 * Each call starts a Task, and the outcome goes to the GoogleAchievementListener given at
 * construction, not back as a return value. authenticatePlayer chains sign-in with a player-id
 * lookup and sets the connected flag that isConnectedToSystem reads. The other calls don't consult
 * that flag. The Play Games screens are opened through the GameActivity, with their own request
 * codes.
 */
package com.lorbeza.dex.achievement;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lorbeza.gameengine.GameActivity;
import com.lorbeza.melterex.achievement.google.GoogleAchievementInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GoogleAchievementInterface over the Play Games services v2 client API. Each request is a Task whose
 * result reaches the listener on the UI thread; requests made before sign-in fail there too.
 */
public class GoogleAchievementImpl implements GoogleAchievementInterface {

	// Request codes of the Play Games screens; the game uses no result of theirs.
	private static final int REQUEST_ACHIEVEMENTS = 9001;
	private static final int REQUEST_LEADERBOARD = 9002;

	private final GameActivity m_activity;
	private final GoogleAchievementListener m_listener;
	/**
	 * Written only in authenticatePlayer's callbacks. It is false until the sign-in and player
	 * lookup both succeed, and any later failed attempt sets it back to false.
	 */
	private boolean m_isConnected;

	public GoogleAchievementImpl(GameActivity a_activity, GoogleAchievementListener a_listener) {
		m_activity = a_activity;
		m_listener = a_listener;
		// The SDK is initialized here, so it is set up before any PlayGames client below is
		// requested through this object.
		PlayGamesSdk.initialize(a_activity);
	}

	@Override
	public boolean isAPIAvailable() {
		try {
			// This only probes that the Google Play services package is installed; flags 0 asks
			// for no extra package details, and nothing about sign-in is learnt here.
			m_activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean isConnectedToSystem() {
		return m_isConnected;
	}

	@Override
	public void authenticatePlayer() {
		PlayGames.getGamesSignInClient(m_activity).signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
			@Override
			public void onComplete(Task<AuthenticationResult> signIn) {
				// A failed task and a completed sign-in whose player is not authenticated are
				// handled the same way. The || short-circuits, so getResult is reached only on a
				// successful task.
				if (!signIn.isSuccessful() || !signIn.getResult().isAuthenticated()) {
					m_isConnected = false;
					m_listener.authentificationComplete(false, "");
					return;
				}
				// Sign-in alone gives no player id, so a second Task fetches it. Only that task's
				// success marks the player connected, so the listener hears exactly once per
				// completed chain.
				PlayGames.getPlayersClient(m_activity).getCurrentPlayerId().addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> player) {
						m_isConnected = player.isSuccessful();
						// The id is passed only on success; a failure sends an empty string, the
						// same as the sign-in failure path above.
						m_listener.authentificationComplete(m_isConnected, m_isConnected ? player.getResult() : "");
					}
				});
			}
		});
	}

	@Override
	public void updateAchievement(final String identifier, int currentProgress, int desiredProgress, int maxProgress) {
		// Play Games keeps the progress itself, so only the desired one is sent.
		AchievementsClient achievements = PlayGames.getAchievementsClient(m_activity);
		// The listener reads only isSuccessful, so it can take either Task whatever its result
		// type.
		OnCompleteListener<Object> updated = new OnCompleteListener<Object>() {
			@Override
			public void onComplete(Task<Object> task) {
				m_listener.achievementUpdated(identifier, task.isSuccessful());
			}
		};
		// The two client calls return Tasks of different result types, hence the unchecked cast to
		// Task<Object>. A desired progress at or above max unlocks the achievement; otherwise the
		// steps are set to it. Example: desired 10, max 10 unlocks; desired 7, max 10 sets 7
		// steps.
		@SuppressWarnings("unchecked")
		Task<Object> update = (Task<Object>) (desiredProgress >= maxProgress ? achievements.unlockImmediate(identifier)
				: achievements.setStepsImmediate(identifier, desiredProgress));
		update.addOnCompleteListener(updated);
	}

	/** Answers a plain array of the achievements: identifier, unlocked, and steps where they count. */
	@Override
	public void loadAchievements() {
		// load(true) forces a reload from the server instead of answering from cached data.
		PlayGames.getAchievementsClient(m_activity).load(true).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
			@Override
			public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
				if (!task.isSuccessful()) {
					m_listener.achievementLoaded(false, "");
					return;
				}
				// The buffer must be released after reading; the catch below swallows any JSON
				// failure, so release is still reached.
				AchievementBuffer buffer = task.getResult().get();
				JSONArray json = new JSONArray();
				try {
					for (int i = 0; i < buffer.getCount(); i++) {
						Achievement achievement = buffer.get(i);
						JSONObject entry = new JSONObject().put("identifier", achievement.getAchievementId())
								.put("unlocked", achievement.getState() == Achievement.STATE_UNLOCKED);
						// Only incremental achievements get a progress key, e.g.
						// {"identifier":"a","unlocked":false,"progress":3}; a standard one carries
						// just identifier and unlocked.
						if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
							entry.put("progress", achievement.getCurrentSteps());
						json.put(entry);
					}
				} catch (JSONException e) {
					// Thrown only for a null name or a non-finite number: none is put here.
				}
				buffer.release();
				// Success is reported with whatever entries were built; a game with no
				// achievements sends "[]".
				m_listener.achievementLoaded(true, json.toString());
			}
		});
	}

	@Override
	public void showAchievements() {
		// Only success is listened for. If the intent can't be obtained, nothing opens and no
		// callback is made.
		PlayGames.getAchievementsClient(m_activity).getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						m_activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
					}
				});
	}

	@Override
	public void showLeaderboard(String leaderBoardID) {
		PlayGames.getLeaderboardsClient(m_activity).getLeaderboardIntent(leaderBoardID)
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						m_activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
					}
				});
	}

	/**
	 * Reports failure through achievementUpdated, passing cpp_reset_callback in the identifier
	 * place.
	 */
	@Override
	public void resetAchievements(String cpp_reset_callback) {
		// Play Games lets no game reset its players' achievements.
		m_listener.achievementUpdated(cpp_reset_callback, false);
	}

	@Override
	public void updateScore(int score, String leaderboard_id) {
		// submitScore returns nothing to listen on, so the listener is never told whether the
		// score arrived.
		PlayGames.getLeaderboardsClient(m_activity).submitScore(leaderboard_id, score);
	}
}
