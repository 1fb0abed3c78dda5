/*
 * Stand-in for the Play Games leaderboards client (stubs/google): each leaderboard keeps every
 * player's best score; the leaderboard screen is an intent with those scores, started for a result.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public final class LeaderboardsClient {
  public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
  public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
  public static final String EXTRA_SCORES = "scores";

  private final Context context;

  LeaderboardsClient(Context context) {
    this.context = context;
  }

  public void submitScore(String leaderboardId, long score) {
    synchronized (Games.class) {
      String player = Games.requirePlayer().getPlayerId();
      Map<String, Long> board = Games.of(Games.leaderboards, leaderboardId);
      Long best = board.get(player);
      // A higher score always wins here; Play Games leaderboards can also be set so that lower
      // scores are better.
      if (best == null || score > best) {
        board.put(player, score);
      }
    }
  }

  public Intent getLeaderboardIntent(String leaderboardId) {
    Bundle scores = new Bundle();
    synchronized (Games.class) {
      Games.requirePlayer();
      for (Map.Entry<String, Long> e : Games.of(Games.leaderboards, leaderboardId).entrySet()) {
        scores.putLong(e.getKey(), e.getValue());
      }
    }
    return new Intent(ACTION_SHOW_LEADERBOARD)
        .putExtra(GamesSignInClient.EXTRA_GAME_PACKAGE, context.getPackageName())
        .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
        .putExtra(EXTRA_SCORES, scores);
  }
}
