// Stand-in for the Facebook SDK's com.facebook.AccessToken: the session that the login result carries.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
  private static AccessToken current;

  private final String token;
  private final String userId;
  private final Set<String> permissions;

  public AccessToken(String token, String userId, Set<String> permissions) {
    this.token = token;
    this.userId = userId;
    this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
  }

  public static AccessToken getCurrentAccessToken() {
    return current;
  }

  /**
   * Only a static field here; the SDK also caches the token and broadcasts the change.
   */
  public static void setCurrentAccessToken(AccessToken token) {
    current = token;
  }

  public String getToken() {
    return token;
  }

  public String getUserId() {
    return userId;
  }

  public Set<String> getPermissions() {
    return permissions;
  }
}
