package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * What the server says of the account: whether this login registered it, and the login types
 * linked to it.
 */
public class UserInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  private final boolean newReg;
  private final Set<LoginType> loginTypes = EnumSet.noneOf(LoginType.class);

  public UserInfo(boolean newReg, Collection<LoginType> linked) {
    this.newReg = newReg;
    if (linked != null) {
      loginTypes.addAll(linked);
    }
  }

  public boolean isNewReg() {
    return newReg;
  }

  public boolean containsLoginType(LoginType type) {
    return type != null && loginTypes.contains(type);
  }

}
