package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/** A call to the SDK's service made before it connected, run by flushPendingCalls. */
abstract class RemoteCallTask implements Runnable {
  private final LilithSDK lilith;
  private final Bundle extras;

  RemoteCallTask(LilithSDK lilith, Bundle extras) {
    this.lilith = lilith;
    this.extras = extras;
  }

  abstract void call(RemoteService s, Bundle extras) throws RemoteException;

  @Override
  public void run() {
    RemoteService s = lilith.getRemoteService();
    if (s != null) {
      try {
        call(s, extras);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }
}
