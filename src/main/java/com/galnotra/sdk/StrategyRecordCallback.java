package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

import org.json.JSONObject;

import java.util.Map;

/**
 * The game server's answer to a purchase the player just made: verified, the purchase is consumed and the
 * payment succeeds; otherwise it fails and the record stays pending for recovery.
 */
public class StrategyRecordCallback extends RecordCallback {
  private final GooglePayStrategy owner;
  private final Runnable onSuccess;
  private final PayService.ConsumeCallback consumeListener;
  private final Runnable onError;

  public StrategyRecordCallback(GooglePayStrategy owner, Runnable onSuccess, PayService.ConsumeCallback consumeListener,
      Runnable onError) {
    this.owner = owner;
    this.onSuccess = onSuccess;
    this.consumeListener = consumeListener;
    this.onError = onError;
  }

  @Override
  public void onResult(PurchaseRecord record, Map<String, String> params, JSONObject response, boolean success,
      int code, String message) {
    GooglePayManager manager = owner.payManager;
    if (success && record != null) {
      if (manager != null) {
        manager.consumeItem(record, consumeListener);
      }
      if (onSuccess != null) {
        onSuccess.run();
      }
    } else if (onError != null) {
      onError.run();
    }
  }
}
