/*
 * Routes string actions to Google Play Games clients built on the activity handed in by
 * "initInActivity". Until that action arrives, every other action only logs a warning. Sign-in
 * starts with startActivityForResult and completes when the game forwards the result through
 * "onActivityResult". Achievement and leaderboard actions need a signed-in player. The auto
 * sign-in choice is stored in private preferences by "AutoSignIn" and read on the next
 * "initInActivity".
 */
package com.galnotra.sdk.base.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galnotra.sdk.BaseModule;
import com.galnotra.sdk.CallbackListener;
import com.galnotra.sdk.common.util.LogUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.Player;

/**
 * Google Play Games in the game's process (GoogleComponentManager component 0): sign-in through the
 * activity result, auto sign-in, achievements and leaderboards, by the action names LilithSDK uses.
 */
public class GoogleGamesModule extends BaseModule {
  private static final String TAG = "GoogleGamesModule";
  /**
   * These are the request codes of the intents this module starts; onActivityResult uses them to
   * claim results.
   */
  public static final int REQUEST_SIGN_IN = 9001;
  public static final int REQUEST_ACHIEVEMENTS = 9002;
  public static final int REQUEST_LEADERBOARD = 9003;
  private static final String PREFS = "lilith_sdk_google_games";
  private static final String KEY_AUTO_SIGN_IN = "auto_sign_in";

  /**
   * Cleared in onDestroy, after which actions are refused until the next initInActivity.
   */
  private Activity activity;

  @Override
  public void onCreate() {
  }

  @Override
  public void onDestroy() {
    activity = null;
  }

  @Override
  public Object handleAction(String action, Object... args) {
    if ("initInActivity".equals(action)) {
      activity = (Activity) args[0];
      // Auto sign-in is off when it was never stored.
      if (prefs().getBoolean(KEY_AUTO_SIGN_IN, false)) {
        connect();
      }
    } else if (activity == null) {
      LogUtils.w(TAG, "no activity for " + action, null);
    } else if ("connect".equals(action)) {
      connect();
    } else if ("signOut".equals(action)) {
      Games.getSignInClient(activity).signOut();
      // The callback, when given, is told of success at once; the sign-out is not waited for.
      if (args[0] != null) {
        ((CallbackListener) args[0]).onCallback(true, 0, null);
      }
    } else if ("AutoSignIn".equals(action)) {
      prefs().edit().putBoolean(KEY_AUTO_SIGN_IN, (Boolean) args[0]).apply();
    } else if ("onActivityResult".equals(action)) {
      // Handled before the sign-in check, so a sign-in result can complete while no player is
      // authenticated yet.
      return onActivityResult((Integer) args[0], (Integer) args[1], (Intent) args[2]);
    } else if (!Games.getSignInClient(activity).isAuthenticated()) {
      // Every action below this check needs a signed-in player; without one it is only logged, and
      // null is returned.
      LogUtils.w(TAG, action + ": not signed in to Play Games", null);
    } else if ("achievements".equals(action)) {
      Games.getAchievementsClient(activity).unlock((String) args[0]);
    } else if ("increment".equals(action)) {
      Games.getAchievementsClient(activity).increment((String) args[0], (Integer) args[1]);
    } else if ("showAchievements".equals(action)) {
      activity.startActivityForResult(Games.getAchievementsClient(activity).getAchievementsIntent(), REQUEST_ACHIEVEMENTS);
    } else if ("leaderBorad".equals(action)) {
      Games.getLeaderboardsClient(activity).submitScore((String) args[0], (Integer) args[1]);
    } else if ("showLeaderBorad".equals(action)) {
      activity.startActivityForResult(Games.getLeaderboardsClient(activity).getLeaderboardIntent((String) args[0]),
          REQUEST_LEADERBOARD);
    } else {
      // Unknown actions fall through to the base module's handling.
      return super.handleAction(action, args);
    }
    return null;
  }

  private void connect() {
    GamesSignInClient client = Games.getSignInClient(activity);
    // When the player is already signed in, no intent is started, so no result will come back.
    if (!client.isAuthenticated()) {
      activity.startActivityForResult(client.getSignInIntent(), REQUEST_SIGN_IN);
    }
  }

  /** Completes the sign-in from the result the game's activity received; true when it was ours. */
  private boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_SIGN_IN) {
      // Achievement and leaderboard results are claimed with nothing to do; any other code returns
      // false.
      return requestCode == REQUEST_ACHIEVEMENTS || requestCode == REQUEST_LEADERBOARD;
    }
    // A null player means the sign-in did not succeed, but the result is still claimed.
    Player player = Games.getSignInClient(activity).signInFromResult(resultCode, data);
    LogUtils.d(TAG, player != null ? "signed in as " + player.getPlayerId() : "sign-in cancelled (" + resultCode + ")");
    return true;
  }

  private SharedPreferences prefs() {
    return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }
}
