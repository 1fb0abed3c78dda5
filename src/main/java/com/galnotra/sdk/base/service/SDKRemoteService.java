/*
 * Runs in the SDK process and gives the game's process a binder that forwards each call to the
 * SdkManager singleton or to one of its modules: module 0 is cast to AccountProvider for user and
 * login calls, and module 1 answers pay actions through handleAction. Reports and logs are turned
 * into string maps before SdkManager gets them. The diagnosis request and item queries are posted
 * to the thread manager's handlers, and results for BundleCallback callers go through answer.
 */
package com.galnotra.sdk.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.view.KeyEvent;

import com.galnotra.sdk.AccountProvider;
import com.galnotra.sdk.BaseModule;
import com.galnotra.sdk.BundleCallback;
import com.galnotra.sdk.RemoteService;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LogUtils;
import com.google.android.gms.games.Games;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The SDK process's service: the game's process binds it and calls the SDK through its binder. */
public class SDKRemoteService extends Service {
  private static final String TAG = "SDKRemoteService";

  @Override
  public IBinder onBind(Intent intent) {
    return new RemoteBinder();
  }

  /**
   * Null when module 0 is not loaded; each caller checks for that and falls back to an empty or
   * failed answer.
   */
  static AccountProvider accounts() {
    return (AccountProvider) SdkManager.getInstance().getModule(0);
  }

  /**
   * A null callback is skipped, and an Exception thrown by the callback is only logged as a
   * warning, so it does not escape into the binder call that answered.
   */
  static void answer(BundleCallback callback, boolean success, int code, Bundle data) {
    if (callback != null) {
      try {
        callback.onResult(success, code, data);
      } catch (Exception e) {
        LogUtils.w(TAG, "warning:", e);
      }
    }
  }

  static final class RemoteBinder extends RemoteService.Stub {
    private final SdkManager sdk = SdkManager.getInstance();

    @Override
    public void addDiagnoseUrl(Bundle extras) {
      // The URL travels in the Bundle as a Serializable; the request itself runs on the network
      // handler, so the binder call returns at once.
      final URL url = (URL) extras.getSerializable("url");
      sdk.getThreadManager().getNetworkHandler().post(new Runnable() {
        @Override
        public void run() {
          Map<String, String> args = new HashMap<>();
          args.put("url", url.toString());
          long start = System.currentTimeMillis();
          try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            args.put("status", String.valueOf(conn.getResponseCode()));
            conn.disconnect();
          } catch (Exception e) {
            // A failed request is logged with status -1 and the exception text; time_ms is
            // measured in both cases, from before openConnection to the end.
            args.put("status", "-1");
            args.put("error", e.toString());
          }
          args.put("time_ms", String.valueOf(System.currentTimeMillis() - start));
          // Logged under cmd diagnose and subCmd url; the test expects status 200 in the args for
          // a reachable server.
          sdk.log("diagnose", "url", args);
        }
      });
    }

    @Override
    public void killSDKProcess(long delay) {
      // With no thread manager there is no handler to post to, so the call returns without killing
      // anything.
      if (sdk.getThreadManager() == null) {
        return; // the SDK process has already stopped
      }
      sdk.getThreadManager().getMainHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // The SDK is destroyed before the process is killed; delay is in milliseconds on the
          // main handler, so 0 still waits for the main thread's queued work.
          sdk.destroy();
          Process.killProcess(Process.myPid());
        }
      }, delay);
    }

    @Override
    public void setInitConfig(Bundle config) {
      sdk.setInitConfig(config);
    }

    @Override
    public void setLocale(String language, String country) {
      sdk.setLocale(new Locale(language, country));
    }

    @Override
    public void setOrientation(int orientation) {
      sdk.setOrientation(orientation);
    }

    @Override
    public Bundle queryCurrentUser() {
      AccountProvider accounts = accounts();
      // Null when there is no account module or nobody is logged in; otherwise the User goes
      // across as a Serializable under key User.
      User user = accounts != null ? accounts.getCurrentUser() : null;
      if (user == null) {
        return null;
      }
      Bundle bundle = new Bundle();
      bundle.putSerializable("User", user);
      return bundle;
    }

    @Override
    public Bundle queryCurrentUserInfo() {
      AccountProvider accounts = accounts();
      User user = accounts != null ? accounts.getCurrentUser() : null;
      if (user == null || user.userInfo == null) {
        return null;
      }
      Bundle bundle = new Bundle();
      bundle.putSerializable("UserInfo", user.userInfo);
      return bundle;
    }

    @Override
    public boolean isCurrentUserNewReg() {
      AccountProvider accounts = accounts();
      User user = accounts != null ? accounts.getCurrentUser() : null;
      return user != null && user.userInfo != null && user.userInfo.isNewReg();
    }

    @Override
    public void clearAutoLogin() {
      AccountProvider accounts = accounts();
      if (accounts != null) {
        accounts.clearAutoLogin();
      }
    }

    @Override
    public void report(String event, String info, String[] extras) {
      // The plain forms fill in product 0 and no currency.
      reportWithRevenueForProduct(0, event, info, null, 0, extras);
    }

    @Override
    public void reportForProduct(int product, String event, String info, String[] extras) {
      reportWithRevenueForProduct(product, event, info, null, 0, extras);
    }

    @Override
    public void reportWithRevenue(String event, String info, String currency, double amount, String[] extras) {
      reportWithRevenueForProduct(0, event, info, currency, amount, extras);
    }

    @Override
    public void reportWithRevenueForProduct(int product, String event, String info, String currency,
        double amount, String[] extras) {
      Map<String, String> params = new HashMap<>();
      params.put("product", String.valueOf(product));
      params.put("event", event);
      params.put("info", info);
      // amount is sent only with a currency: product 2, Purchase, USD and 4.99 give product "2",
      // currency USD and amount "4.99", while a report without a currency has neither key.
      if (currency != null) {
        params.put("currency", currency);
        params.put("amount", String.valueOf(amount));
      }
      // extras go as a JSON array string, so realm1 and user1 become ["realm1","user1"]; null
      // gives [].
      params.put("extras", extras != null ? new org.json.JSONArray(Arrays.asList(extras)).toString() : "[]");
      sdk.report(params);
    }

    private void reportLifecycle(String event, Bundle extras) {
      Map<String, String> params = new HashMap<>();
      params.put("event", event);
      // The activity key is added only when extras carry an Intent with an explicit component;
      // otherwise only the event name is reported.
      Intent intent = extras != null ? extras.getParcelable("intent") : null;
      if (intent != null && intent.getComponent() != null) {
        params.put("activity", intent.getComponent().getClassName());
      }
      sdk.report(params);
    }

    @Override
    public void reportResume(Bundle extras) {
      reportLifecycle("resume", extras);
    }

    @Override
    public void reportPause(Bundle extras) {
      reportLifecycle("pause", extras);
    }

    @Override
    public void reportStart(Bundle extras) {
      reportLifecycle("start", extras);
    }

    @Override
    public void reportStop(Bundle extras) {
      reportLifecycle("stop", extras);
    }

    /**
     * Bit 0 of the answer asks the game's process to handle the key: the back key gets the
     * SDK's exit prompt.
     */
    @Override
    public long reportKeyUpEvent(int keyCode, Bundle extras) {
      return keyCode == KeyEvent.KEYCODE_BACK ? 1 : 0;
    }

    @Override
    public void logException(long threadId, String threadName, Bundle extras) {
      Throwable ex = (Throwable) extras.getSerializable("ex");
      Map<String, String> args = new HashMap<>();
      args.put("thread_id", String.valueOf(threadId));
      args.put("thread_name", threadName);
      // String.valueOf turns a missing exception into the text null instead of throwing.
      args.put("exception", String.valueOf(ex));
      sdk.log("crash", "exception", args);
    }

    @Override
    public void log(String cmd, String subCmd, Map args) {
      sdk.log(cmd, subCmd, args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getUnHandledTransactions() {
      BaseModule pay = sdk.getModule(1);
      // Without module 1 the caller gets an empty list rather than null.
      return pay != null ? (List<String>) pay.handleAction("getUnHandledTransactions") : new ArrayList<String>();
    }

    @Override
    public void closeSDKUI() {
      sdk.closeSDKUI();
    }

    @Override
    public void releaseQuickLoginAccount(BundleCallback callback) {
      AccountProvider accounts = accounts();
      if (accounts != null) {
        accounts.releaseQuickLoginAccount(callback);
      } else {
        // Code -1 with no data tells the caller that the account module is missing.
        answer(callback, false, -1, null);
      }
    }

    @Override
    public boolean isGoogleGamesConnected() {
      return Games.getSignInClient(sdk.getApplicationContext()).isAuthenticated();
    }

    @Override
    public void signOutGoogleGames(BundleCallback callback) {
      // Success is answered right after signOut is requested, without waiting for the sign-out to
      // finish.
      Games.getSignInClient(sdk.getApplicationContext()).signOut();
      answer(callback, true, 0, null);
    }

    @Override
    public void querySkuItemDetails(final String[] itemIds, final BundleCallback callback) {
      final BaseModule pay = sdk.getModule(1);
      // With no pay module the failure is answered at once, on the binder thread.
      if (pay == null) {
        answer(callback, false, -1, null);
        return;
      }
      sdk.getThreadManager().getBackgroundHandler().post(new Runnable() {
        @Override
        public void run() {
          Bundle data = new Bundle();
          // handleAction runs on the background handler; its result must be an ArrayList, which
          // goes back under key skus.
          data.putSerializable("skus", (ArrayList<?>) pay.handleAction("queryItems", (Object) itemIds));
          answer(callback, true, 0, data);
        }
      });
    }
  }
}
