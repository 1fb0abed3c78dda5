package com.galnotra.sdk;

/** Reads what the native stand-in (stubs/native/gamenative.c) last received. */
public final class NativeGame {
  private NativeGame() {
  }

  public static native String lastSwitch();
}
