/*
 * Creates and owns the SDK's threads: a Handler on the main looper, three named HandlerThreads
 * with a Handler each, and a cached thread pool. Callers post work through the getters, and quit
 * stops everything except the main thread.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK process's threads: the main thread, a background, a network and a work thread, and a pool. */
public final class ThreadManager {
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Each thread is started as its field is initialized, before the Handler fields below read its
   * looper. Field order matters, because getLooper returns null for a thread that has not been
   * started.
   */
  private final HandlerThread background = start("lilith-background");
  private final HandlerThread network = start("lilith-network");
  private final HandlerThread work = start("lilith-work");
  private final Handler backgroundHandler = new Handler(background.getLooper());
  private final Handler networkHandler = new Handler(network.getLooper());
  private final Handler workHandler = new Handler(work.getLooper());
  private final ExecutorService executor = Executors.newCachedThreadPool();

  private static HandlerThread start(String name) {
    HandlerThread thread = new HandlerThread(name);
    thread.start();
    return thread;
  }

  public Handler getMainHandler() {
    return mainHandler;
  }

  public Handler getBackgroundHandler() {
    return backgroundHandler;
  }

  public Handler getNetworkHandler() {
    return networkHandler;
  }

  public Handler getWorkHandler() {
    return workHandler;
  }

  public ExecutorService getExecutor() {
    return executor;
  }

  /**
   * quitSafely still runs messages that are already due before each looper stops. shutdown
   * finishes submitted tasks but accepts no new ones.
   */
  void quit() {
    background.quitSafely();
    network.quitSafely();
    work.quitSafely();
    executor.shutdown();
  }
}
