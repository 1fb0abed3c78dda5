/*
 * Immutable value holder for one store item, Serializable so it can travel in a Bundle. Every
 * field is set once in the constructor and read through its getter.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/** An item of the store as the game sees it; sent across processes in a Bundle. */
public class SkuItem implements Serializable {
  /**
   * A fixed value, so sender and receiver agree on the class version while the fields stay the
   * same.
   */
  private static final long serialVersionUID = 1L;

  private final String sku;
  private final String title;
  private final String description;
  /**
   * Kept as a String, so the price is passed on exactly as given, with no parsing or rounding.
   */
  private final String price;
  private final String currency;
  private final String type;

  public SkuItem(String sku, String title, String description, String price, String currency, String type) {
    this.sku = sku;
    this.title = title;
    this.description = description;
    this.price = price;
    this.currency = currency;
    this.type = type;
  }

  public String getSku() {
    return sku;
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

  /** "inapp" or "subs". */
  public String getType() {
    return type;
  }
}
