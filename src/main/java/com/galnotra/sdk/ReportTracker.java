/*
 * Forwards the game's reports to an attribution client, mapping its own create, destroy, resume
 * and pause calls to the client's. Every report overload ends in reportWithRevenue, which builds
 * an event from the info token. Account registration and login become events carrying the user's
 * app uid. The data Uri of a launch or new intent is kept and passed to the client.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;

import attribution.AttributionClient;
import attribution.AttributionEvent;

/**
 * The game's process side of reports: sessions, events and revenue for the attribution service,
 * and the deep link the game was opened with.
 */
final class ReportTracker {
  /** reportToLilith's product: the SDK's own server only. */
  private static final int PRODUCT_LILITH = 1;
  /**
   * Holds the last non-null data Uri seen at activity creation or on a new intent; an intent
   * without data leaves the earlier one in place.
   */
  private Uri launchUri;

  void onCreate() {
    Context context = LilithSDK.getInstance().getContext();
    AttributionClient.onCreate(context, AppUtils.getConfigValue(context, "lilith_sdk_app_id", null));
  }

  void startTracking() {
    AttributionClient.setEnabled(true);
  }

  void onDestroy() {
    AttributionClient.setEnabled(false);
  }

  /**
   * Overloads without a product pass 0, which is not PRODUCT_LILITH, so they reach the client
   * whenever info is non-null.
   */
  void report(String event, String info, String... extras) {
    reportWithRevenue(0, event, info, null, 0, extras);
  }

  void report(int product, String event, String info, String... extras) {
    reportWithRevenue(product, event, info, null, 0, extras);
  }

  void reportWithRevenue(String event, String info, String currency, double amount, String... extras) {
    reportWithRevenue(0, event, info, currency, amount, extras);
  }

  /** info is the attribution service's event token. */
  void reportWithRevenue(int product, String event, String info, String currency, double amount, String... extras) {
    // Product 1 reports go only to the SDK's own server, and a null info has no event token, so
    // both cases are dropped.
    if (product == PRODUCT_LILITH || info == null) {
      return;
    }
    AttributionEvent e = new AttributionEvent(info);
    e.addCallbackParameter("event", event);
    if (extras != null) {
      for (int i = 0; i < extras.length; i++) {
        // Extras become callback parameters named by position; for example, extras {"a", "b"} give
        // extra0=a and extra1=b.
        e.addCallbackParameter("extra" + i, extras[i]);
      }
    }
    // Revenue is attached only when there is a currency, so the 0 amount that the plain report
    // overloads pass is never set.
    if (currency != null) {
      e.setRevenue(amount, currency);
    }
    AttributionClient.trackEvent(e);
  }

  void onResume(Activity activity) {
    AttributionClient.onResume();
  }

  void onPause(Activity activity) {
    AttributionClient.onPause();
  }

  void onActivityCreate(Activity activity) {
    if (activity != null) {
      openedWith(activity.getIntent());
    }
  }

  void onNewIntent(Activity activity, Intent intent) {
    openedWith(intent);
  }

  private void openedWith(Intent intent) {
    Uri data = intent != null ? intent.getData() : null;
    if (data != null) {
      launchUri = data;
      AttributionClient.appWillOpenUrl(data);
    }
  }

  Uri getLaunchUri() {
    return launchUri;
  }

  void onRegister(User user) {
    trackAccount("register", user);
  }

  void onLogin(User user) {
    trackAccount("login", user);
  }

  private void trackAccount(String token, User user) {
    AttributionEvent e = new AttributionEvent(token);
    // user is dereferenced without a check, so onRegister and onLogin need a non-null user.
    e.addCallbackParameter("uid", String.valueOf(user.getAppUid()));
    AttributionClient.trackEvent(e);
  }
}
