package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

import java.util.List;

/**
 * Puts the purchases the user still owns (left unconsumed by an earlier session) into the pay manager's pending
 * records, and wakes the recovery worker for them (background thread).
 */
public class PendingSyncTask implements Runnable {
  private final GooglePayManager manager;

  public PendingSyncTask(GooglePayManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    Inventory inventory = manager.queryInventory(false, null);
    if (inventory == null) {
      return;
    }
    List<PurchaseRecord> owned = inventory.getAllPurchases();
    for (PurchaseRecord record : owned) {
      manager.addPending(record);
    }
    if (!owned.isEmpty()) {
      manager.wakeWaiters();
    }
  }
}
