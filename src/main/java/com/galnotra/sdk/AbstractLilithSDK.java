package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.base.activity.FacebookShareActivity;
import com.galnotra.sdk.base.activity.IdCertificationActivity;
import com.galnotra.sdk.base.activity.PayActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.Locale;

/**
 * The SDK as the game sees it: its context, locale, the game's activity, and the calls every variant
 * answers.
 */
public abstract class AbstractLilithSDK {
  private static final String TAG = "AbstractLilithSDK";

  private Context context;
  private Locale locale;

  protected void initSDK(Application application) {
    if (application != null) {
      context = application;
    }
  }

  /** The context stays: unInit still needs it to tell the processes apart. */
  protected void uninitSDK() {
    LogUtils.d(TAG, "uninit");
  }

  public Context getContext() {
    return context;
  }

  /** This SDK is the overseas build: Google and Facebook login, Google Play pay. */
  public boolean isForeign() {
    return true;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  public Locale getLocale() {
    return locale;
  }

  /** Online-time events from the SDK process (type 10, events 4 to 6). */
  protected void handleOnlineEvent(long duration, long offlineDuration) {
    LogUtils.d(TAG, "online, online " + duration + " ms, offline " + offlineDuration + " ms");
  }

  protected void handleOfflineEvent(long duration, long offlineDuration) {
    LogUtils.d(TAG, "offline, online " + duration + " ms, offline " + offlineDuration + " ms");
  }

  protected void handleIntervalEvent(long duration, long offlineDuration) {
    LogUtils.d(TAG, "interval, online " + duration + " ms, offline " + offlineDuration + " ms");
  }

  public void reportOnCreate(Activity activity) {
    LogUtils.d(TAG, "oncreate " + activity);
  }

  public void reportOnNewIntent(Activity activity, Intent intent) {
    LogUtils.d(TAG, "new intent " + intent);
  }

  public void reportResume(Activity activity) {
    LogUtils.d(TAG, "resume " + activity);
  }

  public void reportPause(Activity activity) {
    LogUtils.d(TAG, "pause " + activity);
  }

  public void reportStart(Activity activity) {
    LogUtils.d(TAG, "start " + activity);
  }

  public void reportStop(Activity activity) {
    LogUtils.d(TAG, "stop " + activity);
  }

  public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
    LogUtils.d(TAG, "key up " + keyCode);
  }

  /** The terms of service and the privacy policy. */
  public void startProtocolView(Activity activity) {
    if (activity != null) {
      activity.startActivity(new Intent(activity, ProtocolActivity.class));
    }
  }

  /** Identity verification; the game hears onIdentified when the server accepts it. */
  public void startIdCertification(Activity activity) {
    if (activity != null) {
      activity.startActivity(new Intent(activity, IdCertificationActivity.class));
    }
  }

  /** Shares the image file at path through Facebook. */
  public void facebookSharePhoto(Activity activity, String path) {
    if (activity != null) {
      Intent intent = new Intent(activity, FacebookShareActivity.class);
      intent.putExtra(FacebookShareActivity.EXTRA_SHARE_FILE_PATH, path);
      activity.startActivity(intent);
    }
  }

  public abstract User queryCurrentUser();

  public abstract UserInfo queryCurrentUserInfo();

  public abstract boolean isCurrentUserNewReg();

  public abstract boolean clearAutoLogin();

  public abstract boolean report(String event, String info, String... extras);

  public abstract boolean report(int product, String event, String info, String... extras);

  public abstract boolean reportWithRevenue(String event, String info, String currency, double amount, String... extras);

  public abstract boolean reportWithRevenue(int product, String event, String info, String currency, double amount, String... extras);

  public abstract boolean reportToLilith(String info, String... extras);

  public abstract boolean reportToLilithImmediate(String info, String... extras);

  public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

  public abstract void googleSignIn(Activity activity);

  public abstract void googleSignOut(CallbackListener cb);

  public abstract void setIsGoogleAutoSignIn(boolean autoSignIn);

  public abstract void googleAchievements(String id);

  public abstract void googleAchievementsIncrement(String id, int num);

  public abstract void showGoogleAchievements();

  public abstract void googleLeaderBoard(String id, int score);

  public abstract void showGoogleLeaderBoard(String id);

  public abstract RemoteService getRemoteService();

  /**
   * Opens the pay screen (SDK process) for the item; the result comes to the observers as
   * onPayFinish.
   */
  public void startPay(Activity activity, String itemId, String context) {
    if (activity != null) {
      Intent intent = new Intent(activity, PayActivity.class);
      intent.putExtra(PayActivity.EXTRA_ITEM_ID, itemId);
      intent.putExtra(PayActivity.EXTRA_CONTEXT, context);
      activity.startActivity(intent);
    }
  }

  /**
   * The store's details of the items, in the order asked, as a Serializable list of SkuItem under
   * "skus".
   */
  public void querySkuItemDetails(String[] itemIds, SDKRemoteCallback callback) {
    RemoteService service = getRemoteService();
    if (service != null) {
      try {
        service.querySkuItemDetails(itemIds, callback);
        return;
      } catch (RemoteException e) {
        LogUtils.w(TAG, "warning:", e);
      }
    }
    callback.onCallback(false, -1, null);
  }
}
