package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.List;

/**
 * One recovery pass of the pay manager's pending purchases (background thread): each is sent to the game server
 * again and consumed once verified.
 */
public class RecoveryTask implements Runnable, PayService.ConsumeListCallback {
  private static final String TAG = "GooglePayManager";

  public RecoveryTask(GooglePayManager.RecoveryWorker worker) {
  }

  @Override
  public void run() {
    GooglePayManager manager = (GooglePayManager) SdkManager.getInstance().getModule(1);
    if (manager != null) {
      manager.queryAllPending(this);
    }
  }

  @Override
  public void onConsumed(List<PurchaseRecord> records, List<PayResult> results) {
    LogUtils.d(TAG, "recovery pass done, recovered " + (records == null ? 0 : records.size()));
  }
}
