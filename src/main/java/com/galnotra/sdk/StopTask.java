package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/** 上报stop: a call made before the service connected, run by flushPendingCalls. */
final class StopTask extends RemoteCallTask {
  StopTask(LilithSDK lilith, Bundle extras) {
    super(lilith, extras);
  }

  @Override
  void call(RemoteService s, Bundle extras) throws RemoteException {
    s.reportStop(extras);
  }
}
