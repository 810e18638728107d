/*
 * Adapts LudAchievement to an implementation class loaded by name from a secondary class loader,
 * and forwards every abstract call to it unchanged. Results flow the other way: the implementation
 * is given a listener whose three callbacks call the inherited native methods. The implementation
 * object is created once, in the constructor.
 */
package com.lorbeza.melterex.achievement.google;

import android.util.Log;

import com.lorbeza.gameengine.GameActivity;
import com.lorbeza.melterex.GameEngineApplication;
import com.lorbeza.melterex.achievement.LudAchievement;

import java.lang.reflect.Constructor;

public class GoogleAchievement extends LudAchievement {

	private GoogleAchievementInterface m_impl;

	public GoogleAchievement(GameActivity a_activity) {
		super(a_activity);
		try {
			Class<?> libProviderClazz = GameEngineApplication.SECONDARY_DEX.loadClass("com.lorbeza.dex.achievement.GoogleAchievementImpl");
			// The loaded class must declare a constructor taking exactly (GameActivity,
			// GoogleAchievementListener). The cast is unchecked, so a class that does not
			// implement GoogleAchievementInterface only fails when the instance is assigned.
			Constructor<GoogleAchievementInterface> constructor =
					(Constructor<GoogleAchievementInterface>)libProviderClazz.getDeclaredConstructor(
							GameActivity.class,
							GoogleAchievementInterface.GoogleAchievementListener.class);
			// m_listener is already set here because field initializers run after super() and
			// before the rest of the constructor body.
			m_impl = constructor.newInstance( a_activity, m_listener);
		} catch(Exception exc) {
			Log.e("TEST", "Exception: " + exc.toString());
			exc.printStackTrace();
		}
	}

	@Override
	public boolean isAPIAvailable() {
		return m_impl.isAPIAvailable();
	}

	@Override
	public boolean isConnectedToSystem() {
		return m_impl.isConnectedToSystem();
	}

	@Override
	public void authenticatePlayer() {
		m_impl.authenticatePlayer();
		
	}

	@Override
	public void updateAchievement(String identifier, int currentProgress,
			int desiredProgress, int maxProgress) {
		m_impl.updateAchievement(identifier, currentProgress, desiredProgress, maxProgress);
		
	}
	@Override
	public void loadAchievements() {
		m_impl.loadAchievements();
	}

	@Override
	public void showAchievements() {
		m_impl.showAchievements();
	}

	@Override
	public void showLeaderboard(String leaderBoardID) {
		m_impl.showLeaderboard(leaderBoardID);
		
	}

	@Override
	public void resetAchievements(String cpp_reset_callback) {
		m_impl.resetAchievements(cpp_reset_callback);
	}

	@Override
	public void updateScore(int score, String leaderBoardID) {
		m_impl.updateScore(score, leaderBoardID);
		
	}

	/**
	 * Relays callbacks from the loaded implementation to the native methods inherited from
	 * LudAchievement, passing the arguments through unchanged.
	 */
	private final GoogleAchievementInterface.GoogleAchievementListener m_listener = new GoogleAchievementInterface.GoogleAchievementListener() {
		@Override
		public void authentificationComplete(boolean isAuth, String identifier) {
			onAuthentificationComplete(isAuth, identifier);
		}

		@Override
		public void achievementUpdated(final String called_identifier,	boolean isSuccess) {
			onAchievementUpdated(called_identifier, isSuccess);		
		}

		@Override
		public void achievementLoaded(boolean isLoaded, String jsonAchievements) {
			onAchievementLoaded(isLoaded, jsonAchievements);
		}
	};
}
