/*
 * Holds the SDK process's shared state. init reads the manifest meta-data, starts a ThreadManager,
 * creates modules and stores by index, asks module 1 to re-consume purchases and starts tracking
 * SDK screens; destroy undoes all of it. Config, locale and orientation feed the common parameters
 * sent with reports and logs. post sends a form on the calling thread, so report and log hand it
 * to the network handler. Callbacks from the game's process are kept under random keys and
 * answered once, and activity results go to listeners sorted by priority.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK process: its configuration, threads, modules and stores, the SDK screens it follows, and
 * the way to the game's server.
 */
public final class SdkManager {
  private static final String TAG = "SdkManager";
  private static final SdkManager INSTANCE = new SdkManager();

  private Context context;
  private Bundle metaConfig = new Bundle();
  private final Bundle initConfig = new Bundle();
  private Locale locale;
  private int orientation = -1;
  private ThreadManager threadManager;
  private final SparseArray<BaseModule> modules = new SparseArray<>();
  private final SparseArray<Object> stores = new SparseArray<>();
  private final List<ActivityListener> activityListeners = new CopyOnWriteArrayList<>();
  private final Map<ActivityListener, Integer> priorities = new ConcurrentHashMap<>();
  private final Map<String, BundleCallback> callbacks = new ConcurrentHashMap<>();
  private final List<Activity> sdkActivities = new CopyOnWriteArrayList<>();
  private final Application.ActivityLifecycleCallbacks lifecycle = new SdkActivityTracker();

  private SdkManager() {
  }

  public static SdkManager getInstance() {
    return INSTANCE;
  }

  /**
   * Guarded by context: a second call while started returns at once, and destroy sets context back
   * to null so init can run again. Modules get onCreate in ascending index order, and module 1 is
   * invoked only after all of them were created.
   */
  public synchronized void init(Context ctx) {
    if (context != null) {
      return;
    }
    context = ctx.getApplicationContext();
    metaConfig = AppUtils.getMetaData(context);
    threadManager = new ThreadManager();
    createModules();
    for (int i = 0; i < modules.size(); i++) {
      modules.valueAt(i).onCreate();
    }
    if (getModule(1) != null) {
      getModule(1).invoke("reConsumePurchased");
    }
    ((Application) context).registerActivityLifecycleCallbacks(lifecycle);
    LogUtils.d(TAG, "SDK process started");
  }

  /** The modules by index: 0 the account, 1 Google Play pay, 4 Facebook; and the stores. */
  private void createModules() {
    // Indexes 2 and 3 hold no module, so getModule returns null for them; addObserver,
    // removeObserver and isFirstLogin cast index 0 to AccountModule.
    modules.put(0, new AccountModule());
    modules.put(1, new GooglePayManager());
    modules.put(4, new FacebookLoginManager());
    stores.put(0, new LoginAccountStore(context));
  }

  public synchronized void destroy() {
    if (context == null) {
      return;
    }
    // Modules get onDestroy while the thread manager still runs; they are cleared, and its quit is
    // called, only after that.
    for (int i = 0; i < modules.size(); i++) {
      modules.valueAt(i).onDestroy();
    }
    modules.clear();
    stores.clear();
    ((Application) context).unregisterActivityLifecycleCallbacks(lifecycle);
    threadManager.quit();
    threadManager = null;
    activityListeners.clear();
    callbacks.clear();
    sdkActivities.clear();
    initConfig.clear();
    // Cleared last, which lets init run again and makes report and log do nothing until it does.
    context = null;
  }

  public Context getApplicationContext() {
    return context;
  }

  /** The manifest's meta-data with the game's init config over it. */
  public Bundle getConfigBundle() {
    Bundle config = new Bundle();
    // The later putAll wins on a shared key. With OVERRIDE_CONFIG enabled the init config
    // overrides the meta-data, otherwise the meta-data overrides it; for example, a server URL set
    // in both comes from the init config only when the flag is on.
    if (BroadcastActions.OVERRIDE_CONFIG.enabled) {
      config.putAll(metaConfig);
      config.putAll(initConfig);
    } else {
      config.putAll(initConfig);
      config.putAll(metaConfig);
    }
    return config;
  }

  public void setInitConfig(Bundle config) {
    // A null config is ignored; keys given again replace earlier values, and only destroy removes
    // keys.
    if (config != null) {
      initConfig.putAll(config);
    }
  }

  /** The game's language for the SDK's screens. */
  public void setLocale(Locale locale) {
    this.locale = locale;
    // Before init the locale is only stored: getLocale and the common params use it, but the
    // resources are not updated.
    if (context != null) {
      Resources res = context.getResources();
      Configuration conf = new Configuration(res.getConfiguration());
      conf.setLocale(locale);
      res.updateConfiguration(conf, res.getDisplayMetrics());
    }
  }

  public Locale getLocale() {
    // With no locale set, the device default serves the screens and the locale common param.
    return locale != null ? locale : Locale.getDefault();
  }

  /** The game's screen orientation, which the SDK's screens take; -1 when the game set none. */
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public int getOrientation() {
    return orientation;
  }

  public ThreadManager getThreadManager() {
    return threadManager;
  }

  public BaseModule getModule(int index) {
    return modules.get(index);
  }

  public Object getStore(int index) {
    return stores.get(index);
  }

  /** Adds a receiver of the account module's bind results (see AccountModule.addObserver). */
  public void addObserver(AutoLoginCallback observer, int index) {
    ((AccountModule) getModule(0)).addObserver(observer, index);
  }

  public void removeObserver(AutoLoginCallback observer) {
    ((AccountModule) getModule(0)).removeObserver(observer);
  }

  /** @return true while no account was ever saved on this device */
  public boolean isFirstLogin() {
    return ((AccountModule) getModule(0)).isFirstLogin();
  }

  public SharedPreferences getSharedPreferences(String name, int mode) {
    // context is null before init and after destroy, so this needs init first.
    return context.getSharedPreferences(name, mode);
  }

  /** Sends a broadcast to the game's process (only this app receives it). */
  public void sendBroadcast(Intent intent) {
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  /**
   * Activity results of the SDK screen named by the listener go to the listener; a higher priority
   * is asked first, then the newest.
   */
  public void registerActivityListener(ActivityListener listener, int priority) {
    // Null and already registered listeners are ignored, so a listener keeps its first priority.
    if (listener != null && !activityListeners.contains(listener)) {
      int at = 0;
      // Skips every listener with a strictly higher priority, so a new listener goes ahead of
      // older ones of equal priority; with priorities [5, 3, 3], a new 3 is inserted at index 1.
      while (at < activityListeners.size() && priorities.get(activityListeners.get(at)) > priority) {
        at++;
      }
      priorities.put(listener, priority);
      activityListeners.add(at, listener);
    }
  }

  public void unregisterActivityListener(ActivityListener listener) {
    activityListeners.remove(listener);
    priorities.remove(listener);
  }

  /** @return true when a listener took the result */
  public boolean dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    String name = activity.getClass().getName();
    // Only listeners whose class name matches the activity are asked, in list order, and the first
    // to return true ends the walk.
    for (ActivityListener listener : activityListeners) {
      if (name.equals(listener.getActivityClassName())
          && listener.onActivityResult(activity, requestCode, resultCode, data)) {
        return true;
      }
    }
    return false;
  }

  /** Keeps a callback of the game's process under a key that can travel in a Bundle. */
  public String putCallback(BundleCallback callback) {
    // A fresh random key is returned even for a null callback, which then maps to nothing.
    String key = UUID.randomUUID().toString();
    if (callback != null) {
      callbacks.put(key, callback);
    }
    return key;
  }

  public BundleCallback getCallback(String key) {
    return key != null ? callbacks.get(key) : null;
  }

  /** Answers the callback kept under the key, once. */
  public void invokeCallback(String key, boolean success, int code, Bundle data) {
    // remove makes each key single-use, so a second invoke finds nothing. A RemoteException is
    // logged and the callback stays removed.
    BundleCallback callback = key != null ? callbacks.remove(key) : null;
    if (callback != null) {
      try {
        callback.onResult(success, code, data);
      } catch (RemoteException e) {
        LogUtils.w(TAG, "warning:", e);
      }
    }
  }

  /** Finishes every SDK screen that is open. */
  public void closeSDKUI() {
    // Posted so that finish runs on the main thread; the copy-on-write list lets
    // onActivityDestroyed remove entries while this loop reads its snapshot.
    threadManager.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        for (Activity activity : sdkActivities) {
          activity.finish();
        }
      }
    });
  }

  public void appendCommonParams(Map<String, String> params) {
    // A missing app id becomes an empty string, but missing game or channel ids become the text
    // null through String.valueOf.
    Object appId = metaConfig.get("lilith_sdk_app_id");
    params.put("app_id", appId != null ? String.valueOf(appId) : "");
    params.put("game_id", String.valueOf(metaConfig.get("lilith_sdk_game_id")));
    params.put("channel_id", String.valueOf(metaConfig.get("lilith_sdk_channel_id")));
    params.put("device_id", String.valueOf(DeviceUtils.getDeviceId(context)));
    params.put("os_version", String.valueOf(DeviceUtils.getOSVersion()));
    params.put("model", String.valueOf(DeviceUtils.getDeviceModel()));
    params.put("locale", getLocale().toString());
    // Sent as set, -1 when the game gave none.
    params.put("orientation", String.valueOf(orientation));
  }

  public void putCommonParams(JSONObject json) throws JSONException {
    // Copies the same parameters into the JSON object as strings, replacing any same-named keys.
    Map<String, String> params = new HashMap<>();
    appendCommonParams(params);
    for (Map.Entry<String, String> entry : params.entrySet()) {
      json.put(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Posts form parameters to the game's server and returns its JSON answer, or code -1 when it
   * cannot be reached.
   */
  public JSONObject post(String path, Map<String, String> params) {
    // Read from the merged config on each call, so setInitConfig changes apply to the next
    // request.
    String server = getConfigBundle().getString("lilith_sdk_server_url");
    HttpURLConnection conn = null;
    try {
      StringBuilder body = new StringBuilder();
      for (Map.Entry<String, String> entry : params.entrySet()) {
        // Null values are left out, so their keys do not appear in the body.
        if (entry.getValue() == null) {
          continue;
        }
        if (body.length() > 0) {
          body.append('&');
        }
        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
      }
      // Checked after the body is built; the catch below turns a missing URL into the code -1
      // reply too.
      if (TextUtils.isEmpty(server)) {
        throw new IllegalStateException("no lilith_sdk_server_url in the config");
      }
      conn = (HttpURLConnection) new URL(server + "/" + path).openConnection();
      conn.setConnectTimeout(5000);
      conn.setReadTimeout(10000);
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      OutputStream out = conn.getOutputStream();
      out.write(body.toString().getBytes("UTF-8"));
      out.close();
      // A status of 400 or above reads the error stream, so an error body is still parsed as JSON;
      // a null stream leaves an empty body, which fails parsing and yields the code -1 reply.
      InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      int n;
      while (in != null && (n = in.read(chunk)) > 0) {
        buffer.write(chunk, 0, n);
      }
      return new JSONObject(buffer.toString("UTF-8"));
    } catch (Exception e) {
      LogUtils.w(TAG, "request " + path + " failed", e);
      JSONObject failure = new JSONObject();
      try {
        failure.put("code", -1).put("msg", String.valueOf(e.getMessage()));
      } catch (JSONException ignored) {
        // a literal key cannot fail
      }
      return failure;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /** Sends a report (an event with its info and extras, or a lifecycle event) to the server. */
  public void report(final Map<String, String> params) {
    // Does nothing before init or after destroy; the caller's map is filled in place with the
    // common params and read later on the network thread.
    if (context == null) {
      return;
    }
    appendCommonParams(params);
    // post blocks on network I/O, so it runs on the network handler rather than the caller's
    // thread.
    threadManager.getNetworkHandler().post(new Runnable() {
      @Override
      public void run() {
        post("report", params);
      }
    });
  }

  /** Writes a line of the SDK's log on the server; not in the game's process. */
  public void log(String cmd, String subCmd, Map<String, String> args) {
    if (context == null) {
      return;
    }
    final Map<String, String> params = new HashMap<>();
    params.put("cmd", cmd);
    params.put("sub_cmd", subCmd);
    // Args go as one JSON string, or an empty JSON object when null.
    params.put("args", args != null ? new JSONObject(args).toString() : "{}");
    appendCommonParams(params);
    threadManager.getNetworkHandler().post(new Runnable() {
      @Override
      public void run() {
        post("log", params);
      }
    });
  }

  /**
   * Follows the SDK screens (marked @NotifyLifeCycle) and drops the activity listeners of a
   * screen that ends.
   */
  private final class SdkActivityTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      // Only classes carrying NotifyLifeCycle are tracked, and so only those are finished by
      // closeSDKUI.
      if (activity.getClass().isAnnotationPresent(NotifyLifeCycle.class)) {
        sdkActivities.add(activity);
      }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      sdkActivities.remove(activity);
      // Listeners are dropped only when the screen is really finishing, so a screen destroyed for
      // a configuration change keeps them.
      if (activity.isFinishing()) {
        String name = activity.getClass().getName();
        // Matches are gathered first and then unregistered, which also drops each one's priority
        // entry.
        List<ActivityListener> gone = new ArrayList<>();
        for (ActivityListener listener : activityListeners) {
          if (name.equals(listener.getActivityClassName())) {
            gone.add(listener);
          }
        }
        for (ActivityListener listener : gone) {
          unregisterActivityListener(listener);
        }
      }
    }
  }
}
