package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/** 添加诊断URL: a call made before the service connected, run by flushPendingCalls. */
final class DiagnoseUrlTask extends RemoteCallTask {
  DiagnoseUrlTask(LilithSDK lilith, Bundle extras) {
    super(lilith, extras);
  }

  @Override
  void call(RemoteService s, Bundle extras) throws RemoteException {
    s.addDiagnoseUrl(extras);
  }
}
