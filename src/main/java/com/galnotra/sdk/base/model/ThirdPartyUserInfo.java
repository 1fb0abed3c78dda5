/*
 * Mutable Serializable bean for a third-party profile. Each field starts null and is filled
 * through its setter; nothing checks or derives any value.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/** A third-party profile (Facebook's Graph "me"), returned to acquireThirdPartyInfo callers. */
public class ThirdPartyUserInfo implements Serializable {
  /**
   * No serialVersionUID is declared, so the JVM computes one from the class shape, and changing
   * the fields changes it.
   */
  private String openId;
  private String accessToken;
  private String name;
  private String picture;
  private String email;
  private String gender;

  public String getOpenId() {
    return openId;
  }

  public void setOpenId(String openId) {
    this.openId = openId;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPicture() {
    return picture;
  }

  public void setPicture(String picture) {
    this.picture = picture;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }
}
