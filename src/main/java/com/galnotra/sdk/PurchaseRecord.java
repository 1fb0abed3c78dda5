package com.galnotra.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase the user owns: the signed purchase data as the store gave it, its signature, and the
 * fields read from the data.
 */
public class PurchaseRecord {
  private final String type;
  private final String signData;
  private final String signature;
  private final String sku;
  private final String orderId;
  private final String purchaseToken;
  private final String context;

  /**
   * @param type "inapp" or "subs"
   * @param signData the purchase data (JSON) the store signed
   */
  public PurchaseRecord(String type, String signData, String signature) throws JSONException {
    JSONObject data = new JSONObject(signData);
    this.type = type;
    this.signData = signData;
    this.signature = signature;
    this.sku = data.optString("productId", null);
    this.orderId = data.optString("orderId", null);
    this.purchaseToken = data.optString("purchaseToken", null);
    this.context = data.optString("developerPayload", null);
  }

  public String getType() {
    return type;
  }

  public String getSku() {
    return sku;
  }

  /** The item id is the store's product id. */
  public String getItemId() {
    return sku;
  }

  public String getSignData() {
    return signData;
  }

  public String getSignature() {
    return signature;
  }

  public String getContext() {
    return context;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }
}
