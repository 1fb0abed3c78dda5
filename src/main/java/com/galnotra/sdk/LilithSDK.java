/*
 * Acts as the app-facing entry point of an SDK that runs in two processes: the app's main process
 * and a companion process named after the package plus ":lilith_sdk". In the main process, init
 * installs a crash handler, loads an optional customer-service implementation, registers a
 * broadcast receiver and binds SDKRemoteService. Once serviceProxy is non-null, calls are
 * forwarded over it as binder calls. Until then, locale, orientation and init config are held in
 * PendingConfig, and lifecycle and diagnose calls wait in pendingTasks; flushPendingCalls replays
 * both in a fixed order. Results come back as broadcasts that SDKBroadcastReceiver turns into
 * observer notifications.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.service.SDKRemoteService;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class LilithSDK extends AbstractLilithSDK implements CustomerServiceInterface {
    /**
     * Observers receive the events decoded by SDKBroadcastReceiver; registration is ignored in the
     * SDK process.
     */
    protected final ObserverList<SDKObserver> observers = new ObserverList<>();
    /**
     * Binder proxy to the SDK process; null means not connected, and most remote calls then become
     * no-ops or are deferred through pendingConfig and pendingTasks.
     */
    RemoteService serviceProxy = null;
    /**
     * Holds the handler that was the process default before initMainProcess installed
     * crashHandler, so it stays reachable from the package.
     */
    Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Deferred remote calls built while serviceProxy is null; flushPendingCalls drains them in
     * FIFO order, and LinkedBlockingQueue keeps offer and poll thread-safe.
     */
    private final Queue<Runnable> pendingTasks = new LinkedBlockingQueue<>();
    /**
     * Latest locale, orientation and merged init config not yet delivered to the SDK process.
     */
    private final PendingConfig pendingConfig = new PendingConfig();
    private final Thread.UncaughtExceptionHandler crashHandler = new CrashHandler(this);
    private final ServiceConnection serviceConnection = new RemoteServiceConnection(this);
    /**
     * Process-name suffix of the SDK process; e.g. package com.example.app gives the process name
     * com.example.app:lilith_sdk.
     */
    private static final String SDK_PROCESS_SUFFIX = ":lilith_sdk";
    /**
     * Set only by init; until then both process checks return false.
     */
    private String processName;
    private SDKBroadcastReceiver sdkReceiver;
    /**
     * Local tracker that sees every report and lifecycle call directly, whether or not the remote
     * service is connected.
     */
    private ReportTracker reporter = new ReportTracker();
    /**
     * Accumulates every config given to setInitConfig in this process, whether it was sent or
     * deferred.
     */
    private Bundle initConfig = new Bundle();
    private CustomerServiceProxy customerService;
    private static final String TAG = "LilithSDK";
    /**
     * Weak, so the SDK does not keep a finished activity alive; read by broadcast type 13 to
     * anchor its dialog.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Single shared instance; getInstance replaces it when a class it is not assignable to is
     * requested.
     */
    private static LilithSDK sInstance = null;

    /**
     * Returns an existing subclass instance as well, since isAssignableFrom accepts subclasses of
     * LilithSDK.
     */
    public static LilithSDK getInstance() {
        return getInstance(LilithSDK.class);
    }

    /**
     * Builds the instance through clz's no-arg constructor, made accessible so private
     * constructors work, and replaces sInstance when it is null or not a clz. Example: if
     * sInstance is a plain LilithSDK and a subclass is requested, a new subclass instance replaces
     * it; a later request for LilithSDK returns that subclass. The repeated check inside the lock
     * on clz stops a second construction by a thread that waited on the same lock. A null clz
     * returns null, and a failed construction prints the error and leaves sInstance unchanged.
     */
    public static <T extends LilithSDK> T getInstance(Class<T> clz) {
        T sdkInstance = null;
        if (clz != null) {
            if (sInstance == null || !clz.isAssignableFrom(sInstance.getClass())) {
                synchronized (clz) {
                    if (sInstance == null || !clz.isAssignableFrom(sInstance.getClass())) {
                        try {
                            Constructor<T> ctor = clz.getDeclaredConstructor();
                            ctor.setAccessible(true);
                            sInstance = ctor.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Unchecked cast; after a failed construction this returns whatever sInstance already
            // held, possibly null.
            sdkInstance = (T) sInstance;
        }
        return sdkInstance;
    }

    /**
     * Runs initSDK first because the process checks need getContext(); then at most one branch
     * runs, and any other process of the app gets only initSDK.
     */
    public final void init(Application ctx) {
        initSDK(ctx);
        Context context = getContext();
        if (context != null) {
            // The process name decides everything below and is cached for isMainProcess and
            // isSDKProcess.
            processName = AppUtils.getRunningProcessName(context);
            LogUtils.d(TAG, "process name = " + processName);
            if (isSDKProcess()) {
                startSDKProcess(context);
            } else if (isMainProcess()) {
                initMainProcess(context);
            }
        }
    }

    /**
     * Mirrors init using the cached process name, which unInit does not clear, so the same branch
     * as in init is chosen.
     */
    public final void unInit() {
        uninitSDK();
        if (isSDKProcess()) {
            stopSDKProcess();
        } else if (isMainProcess()) {
            uninitMainProcess();
        }
    }

    /**
     * 设置是否使用覆盖的配置
     */
    public void setShouldUseOverridedConfig(boolean should) {
        // Stored on the shared BroadcastActions.OVERRIDE_CONFIG object, not on this instance, so
        // it affects every reader of that object in this process.
        BroadcastActions.OVERRIDE_CONFIG.enabled = should;
    }

    /**
     * 获取SDK的一些初始化配置
     */
    public Bundle getInitConfig() {
        // Returns a copy so callers cannot change the stored config; putAll copies mappings only,
        // so mutable values inside are shared.
        Bundle initConfig = new Bundle();
        initConfig.putAll(this.initConfig);
        return initConfig;
    }

    /**
     * 添加需要诊断的URL，服务未连接时加入待执行队列
     */
    public void addDiagnoseUrl(URL url) {
        // Null URLs are ignored. When connected, the call goes straight over binder; when not, a
        // DiagnoseUrlTask is queued for flushPendingCalls. A RemoteException drops the URL rather
        // than queuing it.
        if (url != null) {
            Bundle extras = new Bundle();
            extras.putSerializable("url", url);
            RemoteService s = getRemoteService();
            if (s != null) {
                try {
                    s.addDiagnoseUrl(extras);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                pendingTasks.offer(new DiagnoseUrlTask(this, extras));
            }
        }
    }

    /**
     * 注册 SDK 事件回调
     */
    public void addSDKObserver(SDKObserver observer) {
        // Registration only matters where SDKBroadcastReceiver dispatches, which init sets up in
        // the main process; in the SDK process the call does nothing.
        if (!isSDKProcess()) {
            observers.addObserver(observer);
        }
    }

    /**
     * 注册 SDK 事件回调，并指定 handler
     */
    public void addSDKObserver(SDKObserver observer, Handler handler) {
        // Same process rule as the single-argument form; the handler is handed to ObserverList
        // together with the observer.
        if (!isSDKProcess()) {
            observers.addObserver(observer, handler);
        }
    }

    /**
     * 取消已注册的SDK事件回调
     */
    public void removeSDKObserver(SDKObserver observer) {
        // Removal is also skipped in the SDK process, matching the add methods.
        if (!isSDKProcess()) {
            observers.removeObserver(observer);
        }
    }

    /**
     * 判断是否是在主进程
     */
    public final boolean isMainProcess() {
        // Returns false before init, when the context is missing, or in any process whose trimmed
        // name differs from the package name, such as the SDK process.
        boolean isMain = false;
        Context context = getContext();
        if (context != null && !TextUtils.isEmpty(processName)) {
            String packageName = context.getPackageName();
            isMain = processName.trim().equals(packageName);
        }

        return isMain;
    }

    /**
     * 判断是否是在 SDK 的进程
     */
    public final boolean isSDKProcess() {
        // Example: package com.example.app matches only a process named com.example.app:lilith_sdk
        // after trimming, so no process passes both this check and isMainProcess.
        boolean isSDKProcess = false;
        Context context = getContext();
        if (context != null && !TextUtils.isEmpty(processName)) {
            String packageName = context.getPackageName() + SDK_PROCESS_SUFFIX;
            isSDKProcess = processName.trim().equals(packageName);
        }

        return isSDKProcess;
    }

    /**
     * 杀 SDK 进程
     *
     * @param delay 延迟时间，单位(MS)
     */
    public final void killSDKProcess(long delay) {
        // Acts only when connected; the request is neither queued nor retried, and delay is passed
        // through in milliseconds.
        if (serviceProxy != null) {
            try {
                serviceProxy.killSDKProcess(delay);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新呼叫队列
     */
    final void flushPendingCalls() {
        // Replays deferred state once serviceProxy exists: init config first, then locale, then
        // orientation, then queued tasks. Each pending flag is cleared only after its call
        // succeeds, so a RemoteException keeps that value for the next flush. Without a connection
        // nothing happens and the queue is kept.
        if (serviceProxy != null) {
            // An empty pending bundle is never sent and its flag stays set.
            if (pendingConfig.hasInitConfig && pendingConfig.initConfigBundle != null && !pendingConfig.initConfigBundle.isEmpty()) {
                try {
                    serviceProxy.setInitConfig(pendingConfig.initConfigBundle);
                    pendingConfig.setPendingInitConfig(false, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            if (pendingConfig.hasLocale && pendingConfig.locale != null) {
                try {
                    serviceProxy.setLocale(pendingConfig.locale.getLanguage(), pendingConfig.locale.getCountry());
                    pendingConfig.setPendingLocale(false, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            if (pendingConfig.hasOrientation) {
                try {
                    serviceProxy.setOrientation(pendingConfig.orientation);
                    pendingConfig.setPendingOrientation(false, -1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Drains until the queue is empty, so tasks offered while draining also run in this
            // pass; each task is removed before it runs and is run at most once by this loop.
            Runnable task;
            while ((task = pendingTasks.poll()) != null) {
                task.run();
            }
        }
    }

    /**
     * SDK 进程启动时的初始化
     */
    protected void startSDKProcess(Context context) {
        // Work for the SDK process itself is delegated to SdkManager; none of the main-process
        // setup happens there.
        SdkManager.getInstance().init(context);
    }

    /**
     * SDK 进程停止时的回调
     */
    protected void stopSDKProcess() {
        // Counterpart of startSDKProcess, reached from unInit in the SDK process.
        SdkManager.getInstance().destroy();
    }

    /**
     * 主进程启动时的初始化
     */
    protected void initMainProcess(Context context) {
        // The previous default handler is captured before it is replaced, so it remains available
        // through defaultExceptionHandler.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // Picks one customer-service implementation by reflection. The first class is tried on API
        // 16 and above. The second is tried only when the first is missing and the API is 14 or
        // above. If neither loads, or the class is not a CustomerServiceProxy, customerService
        // stays null and the customer-service methods do nothing.
        Class<?> cls = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                cls = Class.forName("com.galnotra.sdk.base.customerservice.helpshift.HelpShiftCustomerService");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (cls == null && Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                cls = Class.forName("com.galnotra.sdk.base.customerservice.daike.DaikeCustomerService");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (cls != null && CustomerServiceProxy.class.isAssignableFrom(cls)) {
            try {
                // Class.newInstance needs an accessible no-arg constructor; its failures are
                // printed, and setCaller and init are then skipped.
                customerService = (CustomerServiceProxy) cls.newInstance();
                customerService.setCaller(this);
                customerService.init(context);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // The receiver listens only for the SDK broadcast action; on API 33 and above it is
        // registered as not exported, so broadcasts from other apps are not delivered to it.
        sdkReceiver = new SDKBroadcastReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction(BroadcastActions.SDK_BROADCAST.getAction(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(sdkReceiver, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(sdkReceiver, f);
        }

        // BIND_AUTO_CREATE starts SDKRemoteService if it is not running; the connection object
        // gets the binder asynchronously, so calls made before then see a null serviceProxy and
        // are deferred or dropped.
        Intent i = new Intent(context, SDKRemoteService.class);
        context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

        if (reporter != null) {
            reporter.onCreate();
            reporter.startTracking();
        }

        // Registers ShutdownTask to run when the runtime begins an orderly shutdown.
        Runtime.getRuntime().addShutdownHook(new ShutdownTask(this));

        // Installs the JNI bridge last, after the crash handler, receiver and binding are in
        // place.
        initJni();
    }

    /**
     * 主进程停止时的回调
     */
    protected void uninitMainProcess() {
        // Every teardown step depends on sdkReceiver, which only initMainProcess sets; without a
        // prior initMainProcess this does nothing. The receiver, the binding, the reporter and the
        // customer service are released together.
        Context context = getContext();
        if (context != null && sdkReceiver != null) {
            context.unregisterReceiver(sdkReceiver);
            context.unbindService(serviceConnection);
            if (reporter != null) {
                reporter.onDestroy();
            }
            if (customerService != null) {
                customerService.destroy();
            }
        }
    }

    /**
     * 初始化JNI
     */
    public void initJni() {
        // Each call replaces the bridge with a new JniBridge instance.
        JniBridge.setInstance(new JniBridge());
    }

    /**
     * SDK进程意外停止时的处理操作
     */
    final void restartSDKProcess() {
        // Reached from broadcast type 2: the main-process side is torn down now and RestartTask
        // runs 300 ms later. new Handler() binds to the calling thread's Looper, which for a
        // receiver registered without a handler is the main thread.
        uninitMainProcess();
        new Handler().postDelayed(new RestartTask(this), 300);
    }

    public void setInitConfig(Bundle initConfig) {
        // A null config is ignored entirely. When connected, the bundle is sent as is; otherwise
        // it is merged into the pending bundle so repeated calls accumulate, with later keys
        // winning. Example: {a:1} then {a:2,b:3} before connecting leaves {a:2,b:3} pending, sent
        // once by flushPendingCalls.
        if (initConfig != null) {
            if (serviceProxy != null) {
                try {
                    serviceProxy.setInitConfig(initConfig);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // A fresh bundle is built rather than mutating the pending one, so the pending
                // value is swapped in one step under the setter's lock.
                Bundle copy = new Bundle();
                if (pendingConfig.initConfigBundle != null) {
                    copy.putAll(pendingConfig.initConfigBundle);
                }
                copy.putAll(initConfig);
                pendingConfig.setPendingInitConfig(true, copy);
            }

            // The local copy is updated in both branches, so getInitConfig reflects every call
            // even if the remote send failed.
            this.initConfig.putAll(initConfig);
        }
    }

    @Override
    public void setLocale(Locale locale) {
        // super runs even for a null locale; the customer service and the SDK process see only
        // non-null locales. While disconnected only the latest locale is kept, and it is sent as
        // separate language and country strings.
        super.setLocale(locale);
        if (locale != null) {
            if (customerService != null) {
                customerService.setLocale(locale);
            }
            if (serviceProxy != null) {
                try {
                    serviceProxy.setLocale(locale.getLanguage(), locale.getCountry());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                pendingConfig.setPendingLocale(true, locale);
            }
        }
    }

    public void setOrientation(int orientation) {
        // Not validated here; while disconnected only the last value is kept, and hasOrientation,
        // not the stored number, decides whether anything is sent later.
        if (serviceProxy != null) {
            try {
                serviceProxy.setOrientation(orientation);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingConfig.setPendingOrientation(true, orientation);
        }
    }

    @Override
    public void setCustomerServiceListener(CustomerServiceInterface.CustomerServiceListener listener) {
        // Like the other customer-service methods, this is a silent no-op when initMainProcess
        // loaded no implementation.
        if (customerService != null) {
            customerService.setCustomerServiceListener(listener);
        }
    }

    @Override
    public void showFAQs(Activity activity, Bundle extras) {
        if (customerService != null) {
            customerService.showFAQs(activity, extras);
        }
    }

    @Override
    public int getUnreadMsgCount() {
        // Reports 0 both when there are no unread messages and when no customer service is loaded.
        return customerService != null ? customerService.getUnreadMsgCount() : 0;
    }

    @Override
    public void showConversation(Activity activity, Bundle extras) {
        if (customerService != null) {
            customerService.showConversation(activity, extras);
        }
    }

    @Override
    public void showRate(Activity activity, String reviewURL, RateActionListener listener) {
        if (customerService != null) {
            customerService.showRate(activity, reviewURL, listener);
        }
    }

    @Override
    public User queryCurrentUser() {
        // Synchronous binder call. Returns null when disconnected, when the call fails, or when
        // the returned bundle is null; the User travels as a Serializable under the key "User".
        if (serviceProxy != null) {
            try {
                Bundle bundle = serviceProxy.queryCurrentUser();
                if (bundle != null) {
                    return (User) bundle.getSerializable("User");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public UserInfo queryCurrentUserInfo() {
        if (serviceProxy != null) {
            try {
                // Same pattern as queryCurrentUser, with the key "UserInfo".
                Bundle bundle = serviceProxy.queryCurrentUserInfo();
                if (bundle != null) {
                    return (UserInfo) bundle.getSerializable("UserInfo");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public boolean isCurrentUserNewReg() {
        // false is also returned when disconnected or when the call fails, so those cases cannot
        // be told apart from a returning user.
        if (serviceProxy != null) {
            try {
                return serviceProxy.isCurrentUserNewReg();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean clearAutoLogin() {
        if (serviceProxy != null) {
            try {
                // true only means the request reached the SDK process; nothing is queued when
                // disconnected.
                serviceProxy.clearAutoLogin();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean report(String event, String info, String... extras) {
        // The local reporter always gets the event first, even when disconnected; the return value
        // reflects only the remote send, which is never queued.
        reporter.report(event, info, extras);

        if (serviceProxy != null) {
            try {
                serviceProxy.report(event, info, extras);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean report(int product, String event, String info, String... extras) {
        // Product-specific variant with the same local-then-remote order, using reportForProduct
        // on the remote side.
        reporter.report(product, event, info, extras);

        if (serviceProxy != null) {
            try {
                serviceProxy.reportForProduct(product, event, info, extras);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean reportWithRevenue(String event, String info, String currency, double amount, String... extras) {
        // Revenue variant of report: currency and amount go to both the local reporter and the SDK
        // process, and only the remote send sets the result.
        reporter.reportWithRevenue(event, info, currency, amount, extras);
        if (serviceProxy != null) {
            try {
                serviceProxy.reportWithRevenue(event, info, currency, amount, extras);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean reportWithRevenue(int product, String event, String info, String currency, double amount, String... extras) {
        reporter.reportWithRevenue(product, event, info, currency, amount, extras);
        if (serviceProxy != null) {
            try {
                serviceProxy.reportWithRevenueForProduct(product, event, info, currency, amount, extras);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean reportToLilith(String info, String... extras) {
        // Routes through the product overload with product 1, passing info as the event and null
        // as the info.
        return report(1, info, null, extras);
    }

    @Override
    public boolean reportToLilithImmediate(String info, String... extras) {
        // Same as reportToLilith, but with the info string "immediate".
        return report(1, info, "immediate", extras);
    }

    @Override
    public void reportResume(Activity activity) {
        // The activity is remembered weakly before the remote call, so type 13 dialogs can use it
        // even before the SDK process connects. The launching intent is sent in the extras; while
        // disconnected, a ResumeTask is queued with the same extras.
        super.reportResume(activity);
        reporter.onResume(activity);
        activityRef = new WeakReference<Activity>(activity);
        Bundle extras = new Bundle();
        if (activity != null) {
            extras.putParcelable("intent", activity.getIntent());
        }
        RemoteService s = getRemoteService();
        if (s != null) {
            try {
                s.reportResume(extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new ResumeTask(this, extras));
        }

    }

    @Override
    public void reportPause(Activity activity) {
        super.reportPause(activity);
        // Mirrors reportResume but leaves activityRef untouched; a PauseTask is queued while
        // disconnected.
        reporter.onPause(activity);
        Bundle extras = new Bundle();
        if (activity != null) {
            extras.putParcelable("intent", activity.getIntent());
        }

        RemoteService s = getRemoteService();
        if (s != null) {
            try {
                s.reportPause(extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new PauseTask(this, extras));
        }
    }

    private GoogleComponentManager googleSignInComponents;

    @Override
    public void reportOnCreate(Activity activity) {
        // Each call with a non-null activity replaces googleSignInComponents with a fresh manager,
        // so the sign-in methods below act on the components loaded for the most recently created
        // activity. Component 0 is cast to BaseModule and driven by action names passed to invoke.
        super.reportOnCreate(activity);
        if (activity != null) {
            googleSignInComponents = new GoogleComponentManager();
            googleSignInComponents.init(activity);
            googleSignInComponents.loadComponents();
            Log.i("GoogleSignIn", "reportOnCreate getComponent");
            BaseModule googleModule = (BaseModule) googleSignInComponents.getComponent(0);
            if (googleModule != null) {
                googleModule.invoke("initInActivity", activity);
            }
        }
        // Runs for a null activity as well, unlike the component setup above.
        JniBridge.onActivityCreated(activity);
        reporter.onActivityCreate(activity);
    }

    @Override
    public void reportOnNewIntent(Activity activity, Intent intent) {
        // Not forwarded to the SDK process; only super and the local reporter see the new intent.
        super.reportOnNewIntent(activity, intent);
        reporter.onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only component 0 receives results; nothing is forwarded until reportOnCreate has run
        // with an activity.
        BaseModule googleModule = googleSignInComponents != null ? (BaseModule) googleSignInComponents.getComponent(0) : null;
        if (googleModule != null) {
            googleModule.invoke("onActivityResult", requestCode, resultCode, data);
        }
    }
    @Override
    public void reportStart(Activity activity) {
        // Mirrors reportResume without the local reporter or activityRef; a StartTask is queued
        // while disconnected.
        super.reportStart(activity);
        Bundle extras = new Bundle();
        if (activity != null) {
            extras.putParcelable("intent", activity.getIntent());
        }

        RemoteService s = getRemoteService();
        if (s != null) {
            try {
                s.reportStart(extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new StartTask(this, extras));
        }
    }
    @Override
    public void googleSignIn(Activity activity){
        // All sign-in, achievement and leaderboard methods share this guard and do nothing until
        // reportOnCreate has built the components and component 0 exists. The string given to
        // invoke selects the action, so renaming it changes which action the module runs.
        if (googleSignInComponents != null) {
            BaseModule googleModule = (BaseModule) googleSignInComponents.getComponent(0);
            if (googleModule != null) {
                googleModule.invoke("connect");
            }
        }
    }

    @Override
    public void googleSignOut(CallbackListener cb){
        if (googleSignInComponents != null) {
            BaseModule googleModule = (BaseModule) googleSignInComponents.getComponent(0);
            if (googleModule != null) {
                Log.i("GoogleSignIn", "googleSignout singout");
                // The callback is handed to the module together with the signOut action.
                googleModule.invoke("signOut",cb);
            }
        }
    }

    @Override
    public void setIsGoogleAutoSignIn(boolean autoSignIn){
        if (googleSignInComponents != null) {
            BaseModule googleModule = (BaseModule) googleSignInComponents.getComponent(0);
            if (googleModule != null) {
                googleModule.invoke("AutoSignIn", autoSignIn);
            }
        }
    }

    @Override
    public void googleAchievements(String id){
        if (googleSignInComponents != null) {
            BaseModule googleModule = (BaseModule) googleSignInComponents.getComponent(0);
            if (googleModule != null) {
                googleModule.invoke("achievements",id);
            }
        }
    }
    @Override
    public void googleAchievementsIncrement(String id,int num){
        if (googleSignInComponents != null) {
            BaseModule googleModule = (BaseModule) googleSignInComponents.getComponent(0);
            if (googleModule != null) {
                // Arguments follow the action name in order; num is passed boxed.
                googleModule.invoke("increment",id,num);
            }
        }
    }
    @Override
    public void showGoogleAchievements(){
        if (googleSignInComponents != null) {
            BaseModule googleModule = (BaseModule) googleSignInComponents.getComponent(0);
            if (googleModule != null) {
                googleModule.invoke("showAchievements");
            }
        }
    }
    @Override
    public void googleLeaderBoard(String id, int score){
        if (googleSignInComponents != null) {
            BaseModule googleModule = (BaseModule) googleSignInComponents.getComponent(0);
            if (googleModule != null) {
                // Same argument order as the increment call: id first, then score.
                googleModule.invoke("leaderBorad",id,score);
            }
        }
    }
    @Override
    public void showGoogleLeaderBoard(String id){
        if (googleSignInComponents != null) {
            BaseModule googleModule = (BaseModule) googleSignInComponents.getComponent(0);
            if (googleModule != null) {
                googleModule.invoke("showLeaderBorad",id);
            }
        }
    }




    @Override
    public void reportStop(Activity activity) {
        // Same shape as reportStart; a StopTask is queued while disconnected.
        super.reportStop(activity);
        Bundle extras = new Bundle();
        if (activity != null) {
            extras.putParcelable("intent", activity.getIntent());
        }

        RemoteService s = getRemoteService();
        if (s != null) {
            try {
                s.reportStop(extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new StopTask(this, extras));
        }
    }

    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        super.reportKeyUpEvent(activity, keyCode, event);
        // Unlike the other lifecycle calls, nothing is queued when disconnected, so key events
        // before the connection are dropped. The remote reply decides whether handleKeyEvent
        // starts its task.
        RemoteService s = getRemoteService();
        if (s != null) {
            try {
                Bundle extras = new Bundle();
                extras.putParcelable("key_event", event);
                long customEventInfo = s.reportKeyUpEvent(keyCode, extras);
                handleKeyEvent(activity, keyCode, event, customEventInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: a reply of 3 (binary 11) starts a KeyEventTask, but 2 or 0 does not, and neither
     * does a null activity; isForeign() is read at this moment and handed to the task.
     */
    private void handleKeyEvent(Activity activity, int keyCode, KeyEvent event, long customEventInfo) {
        // 返回值最低位为1时执行按键处理
        if (customEventInfo != 0 && (customEventInfo & 0x01) == 0x01 && activity != null) {
            new KeyEventTask(this, activity, isForeign()).execute();
        }
    }

    public void log(Thread thread, Throwable throwable) {
        if (throwable != null) {
            // Without a thread, the exception is logged with id 0 and an empty name. The Throwable
            // is sent as a Serializable; nothing is sent or queued when disconnected or when
            // throwable is null.
            long threadId = 0;
            String threadName = "";
            if (thread != null) {
                threadId = thread.getId();
                threadName = thread.getName();
            }
            if (serviceProxy != null) {
                Bundle extras = new Bundle();
                extras.putSerializable("ex", throwable);
                try {
                    serviceProxy.logException(threadId, threadName, extras);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void log(String cmd, String subCmd, Map<String, String> args) {
        // Both cmd and subCmd must be non-empty; args are passed through unchanged, and the call
        // is dropped when disconnected.
        if (!TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(subCmd) && serviceProxy != null) {
            try {
                serviceProxy.log(cmd, subCmd, args);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public List<String> getUnHandledTransactions() {
        // null means not connected or a failed call, which callers must tell apart from an empty
        // list returned by the SDK process.
        if (serviceProxy != null) {
            try {
                return serviceProxy.getUnHandledTransactions();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void closeSDKUI() {
        if (serviceProxy != null) {
            try {
                serviceProxy.closeSDKUI();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void startBrowserActivity(Activity activity, String url, String title) {
        // An empty url or a null activity does nothing, and the title is optional. CLEAR_TOP
        // closes any activities above an existing SDKBrowserActivity in the task, so repeated
        // calls do not stack browsers on top of each other.
        if (!TextUtils.isEmpty(url) && activity != null) {
            Intent intent = new Intent(activity, SDKBrowserActivity.class);
            intent.putExtra("extra_url", url);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("extra_title", title);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    public String getLaunchUrl() {
        // Returns null when the reporter has no launch Uri.
        Uri launchUri = reporter.getLaunchUri();
        return launchUri != null ? launchUri.toString() : null;
    }

    public void notifySDKObservers(Object data) {
        observers.notifyObservers(data);
    }

    @Override
    public RemoteService getRemoteService() {
        // The same object as serviceProxy; callers test it for null to choose between a direct
        // call and a queued task.
        return serviceProxy;
    }

    private void handleCurrentLogin() {
        // Reached after a successful type 3 broadcast. The current user is fetched over binder,
        // and its isNewReg flag decides whether the reporter records a registration or a login.
        // Nothing is recorded when disconnected or when no user is returned.
        User user = queryCurrentUser();
        if (user != null && reporter != null) {
            if (user.userInfo.isNewReg()) {
                reporter.onRegister(user);
            } else {
                reporter.onLogin(user);
            }
        }
    }

    /**
     * Callback for the result of a command identified by cmd and subCmd.
     */
    public static interface CommandExecuteCallback {

        void onCallback(String cmd, String subCmd, String result);

    }

    /**
     * Turns SDK broadcasts into observer notifications keyed by the int extra "type". The argument
     * list differs per type, so observers must unpack it according to the type they receive. It
     * also drives the restart, the login bookkeeping and the alert dialog directly.
     */
    final class SDKBroadcastReceiver extends BroadcastReceiver {

        /**
         * Private, so only the enclosing class creates the receiver.
         */
        private SDKBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is recomputed from the context and compared, so broadcasts with any other
            // action are ignored; a missing type extra gives -1 and falls to default.
            String broadcastAction = BroadcastActions.SDK_BROADCAST.getAction(context);
            if (broadcastAction != null && broadcastAction.equals(intent.getAction())) {
                int type = intent.getIntExtra("type", -1);
                Log.i(TAG, "onReceive"+type);
                switch (type) {
                    case 2:
                        restartSDKProcess();
                        break;

                    case 3:
                        // A failure is reported only when "success" is present and false. An
                        // intent without "success" takes the success branch and also updates the
                        // reporter through handleCurrentLogin.
                        if (intent.hasExtra("success") && !intent.getBooleanExtra("success", false)) {
                            observers.notifyObservers(type, false, intent.getSerializableExtra("login_type"), intent.getIntExtra("", -1));
                        } else {
                            observers.notifyObservers(type, intent.getLongExtra("uid", 0), intent.getStringExtra("token"),
                                    intent.getSerializableExtra("login_type"));
                            handleCurrentLogin();
                        }
                        break;

                    case 4:
                        observers.notifyObservers(type, intent.getBooleanExtra("success", false), intent.getLongExtra("uid", 0),
                                intent.getStringExtra("token"), intent.getSerializableExtra("login_type"));
                        break;

                    case 5:
                        observers.notifyObservers(type, intent.getBooleanExtra("success", false), intent.getIntExtra("price", 0),
                                intent.getStringExtra("item_id"), intent.getSerializableExtra("pay_type"));
                        break;

                    case 6:
                        // Same success rule as type 3, but without handleCurrentLogin.
                        if (intent.hasExtra("success") && !intent.getBooleanExtra("success", false)) {
                            observers.notifyObservers(type, false, intent.getSerializableExtra("login_type"), intent.getIntExtra("", -1));
                        } else {
                            observers.notifyObservers(type, intent.getLongExtra("uid", 0), intent.getStringExtra("token"),
                                    intent.getSerializableExtra("login_type"));
                        }
                        break;

                    case 7:
                        // Without a "region" extra no notification is sent.
                        if (intent.hasExtra("region")) {
                            observers.notifyObservers(type, intent.getStringExtra("region"));
                        }
                        break;

                    case 8:
                    case 9:
                        observers.notifyObservers(type);
                        break;

                    case 10:
                        // Events 1 to 3 go to observers with both intervals. Events 4 to 6 go to
                        // handleOnlineEvent, handleOfflineEvent and handleIntervalEvent instead,
                        // and other values are ignored. Missing interval extras default to 0.
                        if (intent.hasExtra("event")) {
                            int event = intent.getIntExtra("event", 0);
                            long duration = intent.getLongExtra("online_interval", 0);
                            long offlineDuration = intent.getLongExtra("offline_interval", 0);
                            switch (event) {
                                case 1:
                                case 2:
                                case 3:
                                    observers.notifyObservers(type, event, duration, offlineDuration);
                                    break;

                                case 4:
                                    handleOnlineEvent(duration, offlineDuration);
                                    break;

                                case 5:
                                    handleOfflineEvent(duration, offlineDuration);
                                    break;

                                case 6:
                                    handleIntervalEvent(duration, offlineDuration);
                                    break;

                                default:
                                    break;
                            }
                        }
                        break;

                    case 11:
                        observers.notifyObservers(type, intent.getIntExtra("price", 0));
                        break;

                    case 12:
                        // Opposite default to type 3: a missing "success" extra counts as failure
                        // here, and the failure branch also carries "err_msg".
                        if (!intent.getBooleanExtra("success", false)) {
                            observers.notifyObservers(type, intent.getBooleanExtra("success", false), intent.getIntExtra("", 0),
                                    intent.getStringExtra("err_msg"));
                        } else {
                            observers.notifyObservers(type, intent.getBooleanExtra("success", true));
                        }
                        break;

                    case 13:
                        // The dialog needs a live, unfinished activity recorded by reportResume;
                        // otherwise the message is dropped. Back and outside touches cannot cancel
                        // it, so the negative button, wired to DialogClickListener, is the only
                        // user control that closes it.
                        Activity currentActivity = null;
                        if (activityRef != null) {
                            currentActivity = activityRef.get();
                        }
                        if (currentActivity != null && !currentActivity.isFinishing()) {
                            String alertMsg = intent.getStringExtra("alert_msg");
                            String cancelStr = intent.getStringExtra("negative_title");
                            AlertDialog dialog = DialogFactory.createBuilder(currentActivity)
                                    .setCancelable(false)
                                    .setMessage(alertMsg)
                                    .setNegativeButton(cancelStr, new DialogClickListener(this))
                                    .create();
                            dialog.setCanceledOnTouchOutside(false);
                            DialogFactory.setupDialog(dialog, null);
                            dialog.show();
                        }
                        break;

                    case 15:
                        // Either extra is null when absent and is passed on as is.
                        String username = intent.getStringExtra("name");
                        String account = intent.getStringExtra("account");
                        observers.notifyObservers(type, username, account);
                        break;

                    case 16:
                        observers.notifyObservers(type);
                        break;
                    case 17:
                        String phone_num = intent.getStringExtra("phone_num");   //默认手机号码键值为"phone_num"
                        observers.notifyObservers(type, phone_num);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Holds values set while disconnected. Each setter is synchronized and keeps flag and value in
     * step: clearing resets the locale and bundle to null and the orientation to -1, so
     * flushPendingCalls can rely on the flags.
     */
    final class PendingConfig {
        private boolean hasLocale = false;
        private Locale locale = null;
        private boolean hasOrientation = false;
        private int orientation = -1;
        private boolean hasInitConfig = false;
        private Bundle initConfigBundle = null;

        private PendingConfig() {
        }

        /**
         * Example: setPendingLocale(true, Locale.FRANCE) stores that locale;
         * setPendingLocale(false, anything) ignores the argument and stores null.
         */
        synchronized private void setPendingLocale(boolean has, Locale locale) {
            hasLocale = has;
            if (hasLocale) {
                this.locale = locale;
            } else {
                this.locale = null;
            }
        }

        synchronized private void setPendingOrientation(boolean has, int orientation) {
            hasOrientation = has;
            if (hasOrientation) {
                this.orientation = orientation;
            } else {
                this.orientation = -1;
            }
        }

        synchronized private void setPendingInitConfig(boolean has, Bundle initConfig) {
            hasInitConfig = has;
            if (hasInitConfig) {
                this.initConfigBundle = initConfig;
            } else {
                this.initConfigBundle = null;
            }
        }

    }
}
