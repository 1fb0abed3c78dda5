/*
 * Returns a UUID from the app's own preferences, not Play services' device-wide id; Info lacks
 * isLimitAdTrackingEnabled.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-id service: the device's resettable advertising
 * id, kept in the stand-in's own storage.
 */
public final class AdvertisingIdClient {

  private AdvertisingIdClient() {
  }

  public static Info getAdvertisingIdInfo(Context context) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
    }
    SharedPreferences prefs = context.getSharedPreferences("play_services_adid", Context.MODE_PRIVATE);
    String id = prefs.getString("id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString("id", id).commit();
    }
    return new Info(id);
  }

  public static final class Info {
    private final String id;

    Info(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }
}
