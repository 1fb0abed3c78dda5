package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One step of a recovery pass: a pending record the server verified is consumed, dropped from pending and told to
 * the game (type 5); then the pass goes on with the next record, whatever happened.
 */
public class ProcessStepCallback extends RecordCallback implements PayService.ConsumeCallback {
  private final GooglePayManager manager;
  private final Set<String> consumed;
  private final List<PurchaseRecord> records;
  private final int index;
  private final PayService.ConsumeListCallback listener;

  public ProcessStepCallback(GooglePayManager manager, Set<String> consumed, List<PurchaseRecord> records, int index,
      PayService.ConsumeListCallback listener) {
    this.manager = manager;
    this.consumed = consumed;
    this.records = records;
    this.index = index;
    this.listener = listener;
  }

  @Override
  public void onResult(PurchaseRecord record, Map<String, String> params, JSONObject response, boolean success,
      int code, String message) {
    if (success && record != null && manager.consumeItem(record, this)) {
      return;
    }
    manager.processPending(records, consumed, index + 1, listener);
  }

  @Override
  public void onConsumed(PurchaseRecord record, PayResult result) {
    if (result.isSuccess()) {
      consumed.add(record.getSku());
      manager.removePending(record.getSku());
      manager.sendPurchaseBroadcast(record);
    }
    manager.processPending(records, consumed, index + 1, listener);
  }
}
