package com.galnotra.sdk;

/** The answer of the billing service to one call: code 0 is success, other codes are PayService's. */
public class PayResult {
  private final int code;
  private final String message;

  public PayResult(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return code == 0;
  }
}
