package com.galnotra.sdk.common.exception;

/** An error of the SDK's own making, with a message. */
public class LilithSDKException extends Exception {
  public LilithSDKException(String message) {
    super(message);
  }
}
