package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;
import com.galnotra.sdk.common.util.LogUtils;

/** Logs the end of a Google payment on the main thread, before the pay callback hears it. */
public class NotifyResultTask implements Runnable {
  private static final String TAG = "GooglePayStrategy";

  private final GooglePayStrategy owner;
  private final boolean success;
  private final int code;

  public NotifyResultTask(GooglePayStrategy owner, boolean success, int code) {
    this.owner = owner;
    this.success = success;
    this.code = code;
  }

  @Override
  public void run() {
    LogUtils.d(TAG, "google pay finished, success " + success + ", code " + code + ", item "
        + owner.payParams.get("pay_item_id"));
  }
}
