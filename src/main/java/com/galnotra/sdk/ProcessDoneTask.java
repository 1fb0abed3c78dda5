/*
 * Builds the final report of a recovery pass. It walks the pass's records in order and keeps those
 * whose SKU is in the consumed set. Each kept record is paired with a PayResult of code 0 and an
 * empty message. Both lists, equal in length and order, go to the listener if there is one.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The end of a recovery pass (main thread): the listener hears the records that were consumed, each with a code 0
 * result.
 */
public class ProcessDoneTask implements Runnable {
  private final List<PurchaseRecord> records;
  private final Set<String> consumed;
  private final PayService.ConsumeListCallback listener;

  /**
   * The manager argument is not kept; run uses only the records, the consumed set and the
   * listener.
   */
  public ProcessDoneTask(GooglePayManager manager, List<PurchaseRecord> records, Set<String> consumed,
      PayService.ConsumeListCallback listener) {
    this.records = records;
    this.consumed = consumed;
    this.listener = listener;
  }

  @Override
  public void run() {
    List<PurchaseRecord> done = new ArrayList<PurchaseRecord>();
    List<PayResult> results = new ArrayList<PayResult>();
    for (PurchaseRecord record : records) {
      // Matching is by SKU, so every record with a SKU in the set counts, duplicates included;
      // null records are skipped.
      if (record != null && consumed.contains(record.getSku())) {
        done.add(record);
        results.add(new PayResult(0, ""));
      }
    }
    if (listener != null) {
      listener.onConsumed(done, results);
    }
  }
}
