// Stand-in for Google Play services' com.google.android.gms.common.api.Status.
package com.google.android.gms.common.api;

public final class Status implements Result {
  public static final int SUCCESS = 0;
  public static final int SIGN_IN_REQUIRED = 4;

  private final int statusCode;

  public Status(int statusCode) {
    this.statusCode = statusCode;
  }

  public int getStatusCode() {
    return statusCode;
  }

  /**
   * Only code 0 counts as success here, while Play services also treats negative codes as success.
   */
  public boolean isSuccess() {
    return statusCode == SUCCESS;
  }

  @Override
  public Status getStatus() {
    return this;
  }
}
