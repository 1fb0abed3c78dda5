package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/** A result callback the SDK process answers across processes; the answer arrives in onCallback. */
public abstract class SDKRemoteCallback extends BundleCallback.Stub implements CallbackListener {

  @Override
  public void onResult(boolean success, int code, Bundle data) throws RemoteException {
    onCallback(success, code, data);
  }

  @Override
  public abstract void onCallback(boolean success, int code, Bundle data);
}
