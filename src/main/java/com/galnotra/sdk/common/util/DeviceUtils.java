/*
 * Collects device facts for the SDK: the Android id, OS version, model, the Play services
 * advertising id, and a device id that can switch from the Android id to a random one stored in
 * private preferences.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class DeviceUtils {
  private static final String TAG = "DeviceUtils";
  private static final String PREFS = "lilith_sdk_device";
  /**
   * One worker thread, so the advertising-id lookup never runs on the caller's thread and
   * successive lookups run one after another.
   */
  private static final ExecutorService AD_ID_EXECUTOR = Executors.newSingleThreadExecutor();
  private static volatile String adId;

  private DeviceUtils() {
  }

  public static String getAndroidId(Context context) {
    return context == null ? null
        : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static String getOSVersion() {
    return Build.VERSION.RELEASE;
  }

  public static String getDeviceModel() {
    return Build.MODEL;
  }

  /** The advertising id from Play services. */
  public static String getGoogleAdId(final Context context) {
    // Once an id is cached it is returned without another lookup; after a failure or timeout adId
    // stays null, and the next call tries again.
    if (adId == null && context != null) {
      final Context app = context.getApplicationContext();
      Future<String> future = AD_ID_EXECUTOR.submit(new Callable<String>() {
        @Override
        public String call() throws Exception {
          return AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        }
      });
      try {
        // The caller blocks here for up to 3 s.
        adId = future.get(3, TimeUnit.SECONDS);
      } catch (Exception e) {
        LogUtils.w(TAG, "warning:", e);
      }
    }
    return adId;
  }

  /**
   * The id the server knows this device by: the Android id, or, once the server called the
   * device odd, an id of its own kept on the device.
   */
  public static String getDeviceId(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String oddId = prefs.getString("odd_device_id", null);
    return oddId != null ? oddId : getAndroidId(context);
  }

  public static void setStatusToOddDevice(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    // Only the first call writes a UUID, so the replacement id stays fixed for the device; commit
    // writes synchronously, so a following getDeviceId already sees it.
    if (!prefs.contains("odd_device_id")) {
      prefs.edit().putString("odd_device_id", UUID.randomUUID().toString()).commit();
    }
  }

}
