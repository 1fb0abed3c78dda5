package com.galnotra.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galnotra.sdk.common.util.LogUtils;

/** The main process's connection to SDKRemoteService in the SDK process. */
final class RemoteServiceConnection implements ServiceConnection {
  private static final String TAG = "RemoteServiceConnection";
  private final LilithSDK lilith;

  RemoteServiceConnection(LilithSDK lilith) {
    this.lilith = lilith;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    LogUtils.d(TAG, "SDK service connected");
    lilith.serviceProxy = RemoteService.Stub.asInterface(service);
    lilith.flushPendingCalls();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    LogUtils.d(TAG, "SDK service disconnected");
    lilith.serviceProxy = null;
    // the SDK process went away: start it again
    lilith.restartSDKProcess();
  }
}
