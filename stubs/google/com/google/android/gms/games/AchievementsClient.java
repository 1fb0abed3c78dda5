/*
 * Stand-in for the Play Games achievements client (stubs/google): unlocks and steps are kept per
 * signed-in player; the achievements screen is an intent listing them, started for a result.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

public final class AchievementsClient {
  public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
  public static final String EXTRA_UNLOCKED = "unlocked";
  public static final String EXTRA_STEPS = "steps";

  private final Context context;

  AchievementsClient(Context context) {
    this.context = context;
  }

  public void unlock(String id) {
    synchronized (Games.class) {
      Games.of(Games.achievementUnlocked, Games.requirePlayer().getPlayerId()).put(id, true);
    }
  }

  public void increment(String id, int steps) {
    synchronized (Games.class) {
      Map<String, Integer> m = Games.of(Games.achievementSteps, Games.requirePlayer().getPlayerId());
      Integer old = m.get(id);
      // Steps only add up here, with no cap and no unlock; in Play Games an incremental
      // achievement unlocks once it reaches its total steps.
      m.put(id, (old == null ? 0 : old) + steps);
    }
  }

  public Intent getAchievementsIntent() {
    Bundle steps = new Bundle();
    ArrayList<String> unlocked = new ArrayList<>();
    synchronized (Games.class) {
      String player = Games.requirePlayer().getPlayerId();
      for (Map.Entry<String, Integer> e : Games.of(Games.achievementSteps, player).entrySet()) {
        steps.putInt(e.getKey(), e.getValue());
      }
      unlocked.addAll(Games.of(Games.achievementUnlocked, player).keySet());
    }
    return new Intent(ACTION_SHOW_ACHIEVEMENTS)
        .putExtra(GamesSignInClient.EXTRA_GAME_PACKAGE, context.getPackageName())
        .putStringArrayListExtra(EXTRA_UNLOCKED, unlocked)
        .putExtra(EXTRA_STEPS, steps);
  }
}
