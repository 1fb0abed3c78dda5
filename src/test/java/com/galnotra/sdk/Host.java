/*
 * Sets up the SDK's two processes inside one Robolectric test process. It sets which process the
 * code appears to run in by replacing the running-process list, initializes the SDK once as the
 * SDK process and once as the game's process, and registers the SDKRemoteService binder for the
 * game's bind request. Tests call launch, then connect once they want the binding done, await to
 * drive the main looper, and stop to reset the shared singletons for the next test.
 */
package com.galnotra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.galnotra.sdk.base.service.SDKRemoteService;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The host's part (the game's Application in each process, and Android's binding), with the game's
 * server stand-in.
 */
public final class Host {
  public final Application app = RuntimeEnvironment.getApplication();
  public final GameServer server = new GameServer();
  public LilithSDK sdk;

  /** Both processes started, the service connected. */
  public static Host start() throws Exception {
    return launch(LilithSDK.class).connect();
  }

  /** Both processes started; the connection is made by the next idle of the main looper. */
  public static Host launch(Class<? extends LilithSDK> variant) throws Exception {
    System.loadLibrary("gamenative");
    Host host = new Host();
    // Fixes the Android id so that device ids are the same in every run.
    Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e63");
    host.server.start();
    // getRunningProcessName now reports the package name plus this suffix, so this init runs as
    // the SDK process.
    host.inProcess(":lilith_sdk");
    host.sdk = LilithSDK.getInstance(variant);
    host.sdk.init(host.app);
    Intent bind = new Intent(host.app, SDKRemoteService.class);
    // The service is built while the SDK process is set; Robolectric hands its binder to any later
    // bindService for this intent.
    IBinder binder = Robolectric.setupService(SDKRemoteService.class).onBind(bind);
    shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(bind,
        new ComponentName(host.app, SDKRemoteService.class), binder);
    host.inProcess("");
    // The second init runs as the game's process, which binds the service; the binding completes
    // only on a main-looper idle, so getRemoteService stays null until connect.
    host.sdk.init(host.app);
    Bundle config = new Bundle();
    config.putString("lilith_sdk_server_url", host.server.url());
    // Points the SDK at the local GameServer; this call is made before the connection.
    host.sdk.setInitConfig(config);
    return host;
  }

  public Host connect() {
    await(() -> sdk.getRemoteService() != null);
    return this;
  }

  private void inProcess(String suffix) {
    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
    info.pid = Process.myPid();
    info.processName = app.getPackageName() + suffix;
    shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
  }

  /** Runs the main looper until the condition holds (10 s at most). */
  public void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      // Idling runs the queued main-thread work; the sleep gives background handlers and the
      // server thread time between checks.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Ends both processes and forgets the SDK instance, as a new app start would. */
  public void stop() throws Exception {
    sdk.unInit();
    Thread.setDefaultUncaughtExceptionHandler(sdk.defaultExceptionHandler);
    SdkManager.getInstance().destroy();
    server.stop();
    BroadcastActions.OVERRIDE_CONFIG.enabled = false;
    // Clearing sInstance makes the next getInstance build a new SDK.
    Field instance = LilithSDK.class.getDeclaredField("sInstance");
    instance.setAccessible(true);
    instance.set(null, null);
  }
}
