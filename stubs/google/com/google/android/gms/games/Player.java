/*
 * Stand-in for a Play Games player (stubs/google): the id Play Games gives a Google account, and its name.
 */
package com.google.android.gms.games;

public final class Player {
  private final String playerId;
  private final String displayName;

  Player(String playerId, String displayName) {
    this.playerId = playerId;
    this.displayName = displayName;
  }

  public String getPlayerId() {
    return playerId;
  }

  public String getDisplayName() {
    return displayName;
  }
}
