package com.galnotra.sdk;

import android.os.Bundle;

/** A result sent back across processes: success flag, SDK code and data. */
interface BundleCallback {
  void onResult(boolean success, int code, in Bundle data);
}
