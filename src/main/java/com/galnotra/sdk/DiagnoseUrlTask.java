package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/** 添加诊断URL: a call made before the service connected, run by flushPendingCalls. */
final class DiagnoseUrlTask implements Runnable {
  private final LilithSDK lilith;
  private final Bundle extras;

  DiagnoseUrlTask(LilithSDK lilith, Bundle extras) {
    this.lilith = lilith;
    this.extras = extras;
  }

  @Override
  public void run() {
    RemoteService s = lilith.getRemoteService();
    if (s != null) {
      try {
        s.addDiagnoseUrl(extras);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }
}
