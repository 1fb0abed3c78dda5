/*
 * Stand-in for the Google Play billing service (the Play Store app's in-app billing), which cannot run here.
 * It is not the real service: the store's catalogue is what the test or the example puts in with addItem; a
 * purchase screen answers "user cancelled" unless the test's own markPaid call marks that purchase paid, and then
 * answers the signed purchase data; owned items stay owned until consumed. Purchases are signed with a key pair
 * made once per run; publicKey() is the key the Play Console would show the game's server.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayBillingService {
  public static final int OK = 0;
  public static final int USER_CANCELED = 1;
  public static final int BILLING_UNAVAILABLE = 3;
  public static final int ITEM_UNAVAILABLE = 4;
  public static final int ERROR = 6;
  public static final int ITEM_ALREADY_OWNED = 7;
  public static final int ITEM_NOT_OWNED = 8;

  public static final String KEY_CODE = "code";
  public static final String KEY_INTENT = "intent";
  public static final String KEY_PURCHASE = "purchase";
  public static final String KEY_SIGNATURE = "signature";

  private static final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
  /** sku -> {purchase data, signature, purchase token} */
  private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
  private static final Set<String> paid = new HashSet<String>();
  private static boolean available = true;
  private static int orders;
  private static KeyPair keys;

  private final String packageName;

  private PlayBillingService(String packageName) {
    this.packageName = packageName;
  }

  // ---- the store's side: its data, and what the test or the example may set ----

  public static synchronized void reset() {
    catalogue.clear();
    owned.clear();
    paid.clear();
    available = true;
  }

  public static synchronized void addItem(String sku, String type, String title, String description, String price,
      String currency) {
    try {
      catalogue.put(sku, new JSONObject().put("productId", sku).put("type", type).put("title", title)
          .put("description", description).put("price", price).put("currency", currency));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** Whether the store app is there and billing is supported on the device. */
  public static synchronized void setAvailable(boolean isAvailable) {
    available = isAvailable;
  }

  /** The user pays for the next purchase of this item (the test's own call). */
  public static synchronized void markPaid(String sku) {
    paid.add(sku);
  }

  public static synchronized boolean isOwned(String sku) {
    return owned.containsKey(sku);
  }

  public static synchronized String publicKey() {
    return Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
  }

  /**
   * What the store's purchase screen answers for a buy intent: the signed purchase if it was marked
   * paid, else "user cancelled".
   */
  public static synchronized Instrumentation.ActivityResult answer(Intent buyIntent) {
    String sku = buyIntent.getStringExtra("sku");
    Intent data = new Intent();
    if (!paid.remove(sku) || !catalogue.containsKey(sku)) {
      data.putExtra(KEY_CODE, USER_CANCELED);
      return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
    }
    orders++;
    try {
      String purchase = new JSONObject().put("orderId", "GPA.0000-" + orders)
          .put("packageName", buyIntent.getStringExtra("package")).put("productId", sku)
          .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
          .put("developerPayload", buyIntent.getStringExtra("payload"))
          .put("purchaseToken", "token-" + orders).toString();
      String signature = sign(purchase);
      owned.put(sku, new String[] {purchase, signature, "token-" + orders});
      data.putExtra(KEY_CODE, OK).putExtra(KEY_PURCHASE, purchase).putExtra(KEY_SIGNATURE, signature);
      return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private static KeyPair keyPair() {
    if (keys == null) {
      try {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }
    return keys;
  }

  private static String sign(String data) {
    try {
      Signature signer = Signature.getInstance("SHA256withRSA");
      signer.initSign(keyPair().getPrivate());
      signer.update(data.getBytes("UTF-8"));
      return Base64.getEncoder().encodeToString(signer.sign());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  // ---- the app's side ----

  /** Binds to the store; null when billing is not available. */
  public static synchronized PlayBillingService connect(Context context) {
    return available ? new PlayBillingService(context.getPackageName()) : null;
  }

  /** The details (JSON) of the known items among skus. */
  public List<String> getSkuDetails(List<String> skus) {
    List<String> details = new ArrayList<String>();
    synchronized (PlayBillingService.class) {
      for (String sku : skus) {
        if (catalogue.containsKey(sku)) {
          details.add(catalogue.get(sku).toString());
        }
      }
    }
    return details;
  }

  /** The owned purchases of one item type ("inapp" or "subs"), each {purchase data, signature}. */
  public List<String[]> getPurchases(String type) {
    List<String[]> purchases = new ArrayList<String[]>();
    synchronized (PlayBillingService.class) {
      for (Map.Entry<String, String[]> entry : owned.entrySet()) {
        if (type.equals(catalogue.get(entry.getKey()).optString("type"))) {
          purchases.add(new String[] {entry.getValue()[0], entry.getValue()[1]});
        }
      }
    }
    return purchases;
  }

  /** {code, intent}: the intent starts the store's purchase screen for the item. */
  public Bundle getBuyIntent(String sku, String type, String payload) {
    Bundle answer = new Bundle();
    synchronized (PlayBillingService.class) {
      JSONObject item = catalogue.get(sku);
      if (item == null || !type.equals(item.optString("type"))) {
        answer.putInt(KEY_CODE, ITEM_UNAVAILABLE);
      } else if (owned.containsKey(sku)) {
        answer.putInt(KEY_CODE, ITEM_ALREADY_OWNED);
      } else {
        Intent intent = new Intent().setComponent(
            new ComponentName("com.android.vending", "com.android.vending.billing.PurchaseActivity"))
            .putExtra("sku", sku).putExtra("payload", payload).putExtra("package", packageName);
        answer.putInt(KEY_CODE, OK);
        answer.putParcelable(KEY_INTENT, intent);
      }
    }
    return answer;
  }

  public int consume(String purchaseToken) {
    synchronized (PlayBillingService.class) {
      for (Map.Entry<String, String[]> entry : owned.entrySet()) {
        if (entry.getValue()[2].equals(purchaseToken)) {
          owned.remove(entry.getKey());
          return OK;
        }
      }
    }
    return ITEM_NOT_OWNED;
  }
}
