package com.galnotra.sdk;

import android.os.Bundle;

/** A one-shot result in the calling process. */
public interface CallbackListener {
  void onCallback(boolean success, int code, Bundle data);
}
