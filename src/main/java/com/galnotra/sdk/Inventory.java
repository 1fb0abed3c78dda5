package com.galnotra.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A snapshot of the user's owned purchases and, when asked for, the details of some items. */
public class Inventory {
  private final Map<String, PurchaseRecord> purchases = new LinkedHashMap<String, PurchaseRecord>();
  private final Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();

  void addPurchase(PurchaseRecord record) {
    purchases.put(record.getSku(), record);
  }

  void addSkuDetails(SkuDetails skuDetails) {
    details.put(skuDetails.getSku(), skuDetails);
  }

  /** Null when the item is not owned. */
  public PurchaseRecord getPurchase(String sku) {
    return purchases.get(sku);
  }

  /** Null when the item is unknown or its details were not asked for. */
  public SkuDetails getSkuDetails(String sku) {
    return details.get(sku);
  }

  public List<PurchaseRecord> getAllPurchases() {
    return new ArrayList<PurchaseRecord>(purchases.values());
  }
}
