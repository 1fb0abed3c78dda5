package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/** 上报resume: a call made before the service connected, run by flushPendingCalls. */
final class ResumeTask extends RemoteCallTask {
  ResumeTask(LilithSDK lilith, Bundle extras) {
    super(lilith, extras);
  }

  @Override
  void call(RemoteService s, Bundle extras) throws RemoteException {
    s.reportResume(extras);
  }
}
