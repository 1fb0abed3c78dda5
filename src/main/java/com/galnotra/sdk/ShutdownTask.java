package com.galnotra.sdk;

/** Ends the SDK process when the game's process shuts down. */
final class ShutdownTask extends Thread {
  private final LilithSDK lilith;

  ShutdownTask(LilithSDK lilith) {
    this.lilith = lilith;
  }

  @Override
  public void run() {
    lilith.killSDKProcess(0);
  }
}
