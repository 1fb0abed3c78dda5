// Stand-in for the Facebook SDK's com.facebook.internal.Utility.
package com.facebook.internal;

public final class Utility {
  public static String coerceValueIfNullOrEmpty(String s, String valueIfNullOrEmpty) {
    return s == null || s.length() == 0 ? valueIfNullOrEmpty : s;
  }
}
