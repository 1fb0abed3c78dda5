package games.aoi.bumper;

/** What the game (Unity) hears from LilithSDKProxy. */
public interface LilithSDKListener {

  void onLoginFinish(long uid, String token, String loginType);

  void onLoginFailed(String loginType, int code);

  void onBindFinish(boolean success, long uid, String token, String loginType);

  void onSwitchAccountFinish(long uid, String token, String loginType);

  void onSwitchAccountFailed(String loginType, int code);

  void onPayFinish(boolean success, int price, String itemId, String payType);

  void onIdentified();

  /** jsonItems is a JSON array of LilithPaymentItem.toJson() objects, in the order asked for. */
  void onQueryPaymentItemsFinish(boolean success, String jsonItems);

  void onReceiveNotification(int count);
}
