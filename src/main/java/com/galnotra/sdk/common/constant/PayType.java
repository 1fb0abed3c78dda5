package com.galnotra.sdk.common.constant;

/** 支付方式; getPayType() is the id sent to the server as "pay_type". */
public enum PayType {
  TYPE_GOOGLE(1),
  TYPE_ALI(2),
  TYPE_WECHAT(3),
  TYPE_UNION(4),
  TYPE_PLAY_PHONE(5),
  TYPE_MY_CARD(6);

  private final int payType;

  PayType(int payType) {
    this.payType = payType;
  }

  public int getPayType() {
    return payType;
  }
}
