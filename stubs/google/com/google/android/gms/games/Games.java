/*
 * Stand-in for Google Play Games services (stubs/google, package com.google.android.gms.games).
 * It holds what Play services keeps on the device, shared by every process of the game: the signed-in
 * player, each player's achievements and the leaderboard scores. The clients below read and change it.
 */
package com.google.android.gms.games;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Games {
  static final Map<String, Player> players = new HashMap<>();
  static final Map<String, Map<String, Integer>> achievementSteps = new HashMap<>();
  static final Map<String, Map<String, Boolean>> achievementUnlocked = new HashMap<>();
  static final Map<String, Map<String, Long>> leaderboards = new HashMap<>();
  static Player signedIn;

  private Games() {
  }

  public static GamesSignInClient getSignInClient(Context context) {
    return new GamesSignInClient(context.getApplicationContext());
  }

  public static AchievementsClient getAchievementsClient(Context context) {
    return new AchievementsClient(context.getApplicationContext());
  }

  public static LeaderboardsClient getLeaderboardsClient(Context context) {
    return new LeaderboardsClient(context.getApplicationContext());
  }

  static synchronized Player requirePlayer() {
    if (signedIn == null) {
      throw new IllegalStateException("SIGN_IN_REQUIRED");
    }
    return signedIn;
  }

  static <V> Map<String, V> of(Map<String, Map<String, V>> table, String key) {
    Map<String, V> m = table.get(key);
    if (m == null) {
      m = new HashMap<>();
      table.put(key, m);
    }
    return m;
  }
}
