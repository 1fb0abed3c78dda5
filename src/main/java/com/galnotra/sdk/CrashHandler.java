package com.galnotra.sdk;

/**
 * Sends an uncaught exception to the SDK's log, then hands it to the handler that was installed
 * before the SDK's.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
  private final LilithSDK lilith;

  CrashHandler(LilithSDK lilith) {
    this.lilith = lilith;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    lilith.log(thread, throwable);
    Thread.UncaughtExceptionHandler previous = lilith.defaultExceptionHandler;
    // a restart runs initMainProcess again, which records this handler as the previous one
    if (previous != null && !(previous instanceof CrashHandler)) {
      previous.uncaughtException(thread, throwable);
    }
  }
}
