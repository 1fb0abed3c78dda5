package com.galnotra.sdk;

import android.content.Context;

/** Registers the receiver and binds SDKRemoteService again, which starts the SDK process anew. */
final class RestartTask implements Runnable {
  private final LilithSDK lilith;

  RestartTask(LilithSDK lilith) {
    this.lilith = lilith;
  }

  @Override
  public void run() {
    Context context = lilith.getContext();
    if (context != null) {
      lilith.initMainProcess(context);
    }
  }
}
