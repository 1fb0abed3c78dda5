package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/** 上报stop: a call made before the service connected, run by flushPendingCalls. */
final class StopTask implements Runnable {
  private final LilithSDK lilith;
  private final Bundle extras;

  StopTask(LilithSDK lilith, Bundle extras) {
    this.lilith = lilith;
    this.extras = extras;
  }

  @Override
  public void run() {
    RemoteService s = lilith.getRemoteService();
    if (s != null) {
      try {
        s.reportStop(extras);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }
}
