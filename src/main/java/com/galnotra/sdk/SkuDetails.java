/*
 * Parses one store item's JSON into immutable fields that are read through getters.
 */
package com.galnotra.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/** The store's details of one item: id, type, title, description, display price and currency. */
public class SkuDetails {
  private final String sku;
  private final String type;
  private final String title;
  private final String description;
  private final String price;
  private final String currency;

  public SkuDetails(String json) throws JSONException {
    JSONObject details = new JSONObject(json);
    // productId is required: getString throws JSONException when it is missing, so construction
    // fails. The other fields use optString and become empty strings when absent.
    sku = details.getString("productId");
    type = details.optString("type");
    title = details.optString("title");
    description = details.optString("description");
    price = details.optString("price");
    currency = details.optString("currency");
  }

  public String getSku() {
    return sku;
  }

  public String getType() {
    return type;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getPrice() {
    return price;
  }

  public String getCurrency() {
    return currency;
  }
}
