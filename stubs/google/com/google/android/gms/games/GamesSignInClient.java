/*
 * Stand-in for the Play Games sign-in client (stubs/google). Sign-in runs in the other app: the game
 * starts getSignInIntent() for a result, and the result (RESULT_OK with the chosen account under
 * EXTRA_ACCOUNT_NAME, or a cancel) is handed to signInFromResult.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class GamesSignInClient {
  public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
  public static final String EXTRA_GAME_PACKAGE = "com.google.android.gms.games.GAME_PACKAGE";
  public static final String EXTRA_ACCOUNT_NAME = "authAccount";

  private final Context context;

  GamesSignInClient(Context context) {
    this.context = context;
  }

  public Intent getSignInIntent() {
    return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_GAME_PACKAGE, context.getPackageName());
  }

  /** Returns the signed-in player, or null when the player cancelled or chose no account. */
  public Player signInFromResult(int resultCode, Intent data) {
    String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_NAME);
    if (resultCode != Activity.RESULT_OK || account == null || account.isEmpty()) {
      return null;
    }
    synchronized (Games.class) {
      Player p = Games.players.get(account);
      if (p == null) {
        int at = account.indexOf('@');
        p = new Player("g" + (Games.players.size() + 1), at > 0 ? account.substring(0, at) : account);
        Games.players.put(account, p);
      }
      Games.signedIn = p;
      return p;
    }
  }

  public boolean isAuthenticated() {
    synchronized (Games.class) {
      return Games.signedIn != null;
    }
  }

  public void signOut() {
    synchronized (Games.class) {
      Games.signedIn = null;
    }
  }
}
