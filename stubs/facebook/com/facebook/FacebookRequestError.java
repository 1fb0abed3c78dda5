// Stand-in for the Facebook SDK's com.facebook.FacebookRequestError.
package com.facebook;

public final class FacebookRequestError {
  private final int errorCode;
  private final String errorMessage;

  FacebookRequestError(int errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  /**
   * Lacks the SDK's getErrorMessage getter.
   */
  public int getErrorCode() {
    return errorCode;
  }

}
