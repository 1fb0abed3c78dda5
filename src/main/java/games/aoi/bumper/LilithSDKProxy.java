/*
 * Bridges a game's host layer to the SDK's UI-less instance as a single shared object. Calls from
 * the host for login, account linking, payment, event reporting, sharing and device or app info go
 * to the SDK and utility classes, using the stored Activity. SDK results come back through an
 * observer and a customer-service listener. These relay them to one LilithSDKListener, with null
 * strings turned into empty ones and login and pay enums turned into lowercase names. Before calls
 * that need them, the host sets the Activity and listener, and initObserver must run before login,
 * bind, switch, pay or identification results are delivered.
 */
package games.aoi.bumper;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.special.uiless.LilithUILess;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LilithSDKProxy {
  public static final String TAG = "Unity";
  /**
   * Filled on the first getInstance call; the constructor that runs then also registers the
   * customer-service listener with the SDK.
   */
  public static LilithSDKProxy inst;
  
  public static LilithSDKProxy getInstance() {
    if (inst == null) {
      inst = new LilithSDKProxy();
    }
    return inst;
  }

  /**
   * Passed to every SDK and utility call that needs a context; null until setActivity is called.
   */
  private Activity activity;
  
  /**
   * The single receiver of all relayed events; every relay checks it for null, so events arriving
   * before setListener are only logged.
   */
  private LilithSDKListener listener;
  public void setListener(LilithSDKListener l) {
    this.listener = l;
  }
  
  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  // Keeps auth tokens out of the log output.
  private static String maskToken(String token) {
    // Any non-null token maps to the same mask, so logs show only whether a token was present.
    return token == null ? "null" : "***";
  }

  /**
   * Held in a field so the same object given to addSDKObserver can later be given to
   * removeSDKObserver.
   */
  private UILessSDKObserver observer = new UILessSDKObserver() {
      @Override
      public void onLoginFinish(long appUid, String appToken, LoginType loginType) {
        // The log shows -1 for a null login type, while the listener gets the mapped name, which
        // is empty for null or unmapped types.
        LogUtils.d(TAG, "login finish: appUid = " + appUid + ",appToken = " + maskToken(appToken) + ",loginType = " + (loginType == null ? -1 : loginType.getLoginType()));
        if (LilithSDKProxy.this.listener != null) {
          // A null token is forwarded as an empty string, so the listener never receives null
          // here.
          LilithSDKProxy.this.listener.onLoginFinish(appUid, appToken == null ? "" : appToken, loginTypeEnum2Str(loginType));
        }
      }

      @Override
      public void onLoginFailed(LoginType loginType, int sdkErrCode) {
        LogUtils.d(TAG, "login failed: loginType = " + (loginType == null ? -1 : loginType.getLoginType()) + ",errCode = " + sdkErrCode);
        if (LilithSDKProxy.this.listener != null) {
          LilithSDKProxy.this.listener.onLoginFailed(loginTypeEnum2Str(loginType), sdkErrCode);
        }
      }

      @Override
      public void onBindFinish(boolean bSuccess, long appUid, String appToken, LoginType loginType) {
        LogUtils.d(TAG, "bind finish: success = " + bSuccess + ",appUid = " + appUid + ",appToken = " + maskToken(appToken) + ",loginType = " + (loginType == null ? -1 : loginType.getLoginType()));
        if (LilithSDKProxy.this.listener != null) {
          LilithSDKProxy.this.listener.onBindFinish(bSuccess, appUid, appToken == null ? "" : appToken, loginTypeEnum2Str(loginType));
        }
      }

      @Override
      public void onSwitchAccountFinish(long appUid, String appToken, LoginType loginType) {
        LogUtils.d(TAG, "switch account finish: appUid = " + appUid + ",appToken = " + maskToken(appToken) + ",loginType = " + (loginType == null ? -1 : loginType.getLoginType()));
        if (LilithSDKProxy.this.listener != null) {
          LilithSDKProxy.this.listener.onSwitchAccountFinish(appUid, appToken == null ? "" : appToken, loginTypeEnum2Str(loginType));
        }
      }

      @Override
      public void onSwitchAccountFailed(LoginType loginType, int sdkErrCode) {
        LogUtils.d(TAG, "switch account failed: loginType = " + (loginType == null ? -1 : loginType.getLoginType()) + ",errCode = " + sdkErrCode);
        if (LilithSDKProxy.this.listener != null) {
          LilithSDKProxy.this.listener.onSwitchAccountFailed(loginTypeEnum2Str(loginType), sdkErrCode);
        }
      }

      @Override
      public void onPayFinish(boolean bSuccess, int price, String productID, PayType payType) {
        // The log shows -1 for a null pay type; the listener gets the mapped name, for example
        // TYPE_ALI becomes "ali" and null becomes an empty string.
        LogUtils.d(TAG, "pay finish: success = " + bSuccess + ",price = " + price + ",itemID = " + productID + ",paytype = " + (payType == null ? -1 : payType.getPayType()));
        if (LilithSDKProxy.this.listener != null) {
          LilithSDKProxy.this.listener.onPayFinish(bSuccess, price, productID == null ? "" : productID, payTypeEnum2Str(payType));
        }
      }

      @Override
      public void onIdentified() {
        LogUtils.d(TAG, "identified success");
        if (LilithSDKProxy.this.listener != null) {
          LilithSDKProxy.this.listener.onIdentified();
        }
      }
  };

  /**
   * Pairs with deinitObserver; until this runs, login, bind, switch, pay and identification
   * results never reach the listener.
   */
  public void initObserver() {
    LilithSDK.getInstance(LilithUILess.class).addSDKObserver(observer);
  }

  public void deinitObserver() {
    LilithSDK.getInstance(LilithUILess.class).removeSDKObserver(observer);
  }

  public void startLogin(String type) {
    LogUtils.d(TAG, "start login:" + type);
    loginTypeStr2Enum(type);
    // The outcome is not returned here; it arrives later through the observer's onLoginFinish or
    // onLoginFailed.
    LilithSDK.getInstance(LilithUILess.class).startLogin(activity);
  }

  public void switchOrLinkAccount() {
    LogUtils.d(TAG, "switch or link account");
    LilithSDK.getInstance(LilithUILess.class).switchOrLinkAccount(activity);
  }

  public void startIdCertification() {
    LogUtils.d(TAG, "start id certification");
    LilithSDK.getInstance(LilithUILess.class).startIdCertification(activity);
  }

  public void showTerms() {
    LogUtils.d(TAG, "show terms");
    LilithSDK.getInstance(LilithUILess.class).startProtocolView(activity);
  }

  public void showPrivacy() {
    LogUtils.d(TAG, "show privacy");
    LilithSDK.getInstance(LilithUILess.class).startProtocolView(activity);
  }

  public void shareToWechat(String url, int platformId) {
    LogUtils.e(TAG, "unsupport method: shareToWechat");
  }

  public void shareToFacebook(String url) {
    LogUtils.d(TAG, "share to facebook:" + url);
    LilithSDK.getInstance(LilithUILess.class).facebookSharePhoto(activity, url);
  }

  public void showCustomService(String productID) {
    LogUtils.d(TAG, "show custom service:" + productID);
    Bundle bundle = new Bundle();
    LilithSDK.getInstance(LilithUILess.class).showConversation(activity, bundle);
  }

  /**
   * Each getter below logs the raw value and replaces null with an empty string, so callers always
   * receive a non-null string.
   */
  public String getChannelID() {
    String channelID = AppUtils.getChannelID(activity);
    LogUtils.d(TAG, "get channel id:" + channelID);
    return channelID == null ? "" : channelID;
  }
  
  public String getAppName() {
    String appName = AppUtils.getAppName(activity);
    LogUtils.d(TAG, "get app name:" + appName);
    return appName == null ? "" : appName;
  }

  public String getAppID() {
    // Reads the lilith_sdk_app_id config entry with an empty default; the null check below still
    // covers a null result.
    String appId = AppUtils.getConfigValue(activity, "lilith_sdk_app_id", "");
    LogUtils.d(TAG, "get app id:" + appId);
    return appId == null ? "" : appId;
  }

  public String getGameID() {
    String gameId = AppUtils.getGameID(activity);
    LogUtils.d(TAG, "get game id:" + gameId);
    return gameId == null ? "" : gameId;
  }

  public String getAndroidId() {
    String androidId = DeviceUtils.getAndroidId(activity);
    LogUtils.d(TAG, "get android id:" + androidId);
    return androidId == null ? "" : androidId;
  }

  public String getOSVersion() {
    // Needs no Activity, so it works even before setActivity.
    String version = DeviceUtils.getOSVersion();
    LogUtils.d(TAG, "get OS version:" + version);
    return version == null ? "" : version;
  }

  public String getDeviceModel() {
    String model = DeviceUtils.getDeviceModel();
    LogUtils.d(TAG, "get device model:" + model);
    return model == null ? "" : model;
  }

  public String getGoogleAdId() {
    String ad_id = DeviceUtils.getGoogleAdId(activity);
    LogUtils.d(TAG, "get google adId:" + ad_id);
    return ad_id == null ? "" : ad_id;
  }

  public void reportResume() {
    LogUtils.d(TAG, "report resume");
    LilithSDK.getInstance(LilithUILess.class).reportResume(activity);
  }

  public void reportPause() {
    LogUtils.d(TAG, "report pause");
    LilithSDK.getInstance(LilithUILess.class).reportPause(activity);
  }
  
  /**
   * Sends a Purchase event in USD with a fixed event token; the revenue value is passed through
   * unchanged.
   */
  public void reportWithRevenue(double revenue) {
    String token = "skht3b";
    LogUtils.d(TAG, "report with revenue, token:" + token + ",revenue:" + revenue);
    LilithSDK.getInstance(LilithUILess.class).reportWithRevenue("Purchase", token, "USD", revenue);
  }

  /**
   * Like the other report methods below, it pairs a fixed event name with its own fixed token and
   * passes its arguments as the parameter array in order, here realmID then userID.
   */
  public void reportRoleCreation(String realmID, String userID) {
    String token = "2izimb";
    LogUtils.d(TAG, "report role creation, token:" + token + ",realmID:" + realmID + ",userID:" + userID);
    LilithSDK.getInstance(LilithUILess.class).report("role_create", token, new String[] {realmID, userID});
  }

  public void reportRoleLevelUp(String level) {
    String token = "73dcjs";
    LogUtils.d(TAG, "report role levelup, token:" + token + ",newLevel:" + level);
    LilithSDK.getInstance(LilithUILess.class).report("role_levelup", token, new String[] {level});
  }

  public void reportRoleLogin(String realmID, String userID) {
    String token = "nmq0xg";
    LogUtils.d(TAG, "report role login, token:" + token + ",realmID:" + realmID + ",userID:" + userID);
    LilithSDK.getInstance(LilithUILess.class).report("role_login", token, new String[] {realmID, userID});
  }

  public void reportTutorialComplete() {
    String token = "3xsw1u";
    LogUtils.d(TAG, "report tutorial complete, token:" + token);
    // The parameter array always holds the single constant "success".
    LilithSDK.getInstance(LilithUILess.class).report("tutorial_complete", token, new String[] {"success"});
  }

  public void reportRegistrationComplete(String name) {
    String token = "j9gc0h";
    LogUtils.d(TAG, "report registration complete, token:" + token + ",authName:" + name);
    LilithSDK.getInstance(LilithUILess.class).report("completed_registration", token, new String[] {name});
  }

  /**
   * ext is forwarded unchanged as the payment context; the result comes back asynchronously
   * through the observer's onPayFinish.
   */
  public void startPayAbroad(String itemID, String ext) {
    LogUtils.d(TAG, "start pay abroad, itemID:" + itemID + ",context:" + ext);
    LilithSDK.getInstance(LilithUILess.class).startPay(activity, itemID, ext);
  }


  public void startPayDomestic(int productCode, String productId, String title, String other) {
    LogUtils.e(TAG, "unsupport method: StartPayDomestic");
  }
  
  public void facebookAppInvite(String pullUrl, String promotionCode) {
    LogUtils.e(TAG, "unsupport method: facebookAppInvite");
  }
  
  public void facebookLike(String url) {
    LogUtils.e(TAG, "unsupport method: facebookLike");
  }
  
  public void facebookShareUrl(String linkUrl, String imageUrl, String title, String desc) {
    LogUtils.e(TAG, "unsupport method: facebookShareUrl");
  }

  /**
   * Expects a JSON array of item ids. It parses the ids into a String array, asks the SDK for SKU
   * details asynchronously, and reports back once through onQueryPaymentItemsFinish with a JSON
   * array of item objects or an empty string.
   */
  public void startQueryPaymentItemsAbroad(String jsonItemIdLists) {
    LogUtils.d(TAG, "start query payment abroad:" + jsonItemIdLists);
    // Null or empty input returns at once without calling the listener, whereas malformed JSON
    // reports a failure.
    if (jsonItemIdLists == null || jsonItemIdLists.equals("")) {
      return;
    }
    String[] lists = null;
    try {
      // For example ["gem_100","gem_500"] yields a two-element array; getString turns non-string
      // elements such as numbers into text, and "[]" sends an empty array to the SDK.
      JSONArray array = new JSONArray(jsonItemIdLists);
      lists = new String[array.length()];
      for (int i = 0; i < array.length(); ++i) {
        lists[i] = array.getString(i);
      }
    } catch (JSONException ex) {
      LogUtils.d(TAG, "json exception:" + ex.toString());
      if (this.listener != null) {
        this.listener.onQueryPaymentItemsFinish(false, "");
      }
      return;
    }
    LilithSDK.getInstance(LilithUILess.class).querySkuItemDetails(lists, new SDKRemoteCallback() {
        @Override
        public void onCallback(boolean success, int sdkErrCode, Bundle bundle) {
          LogUtils.d(TAG, "query payment items success:" + success + ", errCode:" + sdkErrCode);
          // An SDK failure reaches the listener only as false with an empty string; sdkErrCode is
          // only logged.
          if (!success) {
            if (LilithSDKProxy.this.listener != null) {
              LilithSDKProxy.this.listener.onQueryPaymentItemsFinish(false, "");
            }
            return;
          }
          // A successful call with no skus entry counts as success with an empty result, not as a
          // failure.
          if (bundle == null || !bundle.containsKey("skus")) {
            LogUtils.d(TAG, "query payment items can not find skus");
            if (LilithSDKProxy.this.listener != null) {
              LilithSDKProxy.this.listener.onQueryPaymentItemsFinish(true, "");
            }
            return;
          }
          @SuppressWarnings("unchecked")
          List<SkuItem> skuItems = (List<SkuItem>)bundle.getSerializable("skus");
          if (skuItems == null || skuItems.isEmpty()) {
            LogUtils.d(TAG, "query payment items skus list is empty");
            if (LilithSDKProxy.this.listener != null) {
              LilithSDKProxy.this.listener.onQueryPaymentItemsFinish(true, "");
            }
            return;
          }
          // Keeps the SDK's order, copying id, type, price, title and description into each item.
          LilithPaymentItem[] items = new LilithPaymentItem[skuItems.size()];
          for (int i = 0; i < skuItems.size(); ++i) {
            SkuItem skuItem = skuItems.get(i);
            LilithPaymentItem item = new LilithPaymentItem();
            item.itemId = skuItem.getSku();
            item.itemType = skuItem.getType();
            item.price = skuItem.getPrice();
            item.title = skuItem.getTitle();
            item.desc = skuItem.getDescription();
            items[i] = item;
          }
          // If any item fails to serialize, the whole query is reported as failed rather than
          // returning a partial list.
          String jsonItems = "";
          try {
            JSONArray jsonArray = new JSONArray();
            for (LilithPaymentItem item : items) {
              jsonArray.put(item.toJson());
            }
            jsonItems = jsonArray.toString();
          } catch (JSONException ex) {
            LogUtils.d(TAG, "json exception:" + ex.toString());
            if (LilithSDKProxy.this.listener != null) {
              LilithSDKProxy.this.listener.onQueryPaymentItemsFinish(false, "");
            }
            return;
          }
          if (LilithSDKProxy.this.listener != null) {
            LilithSDKProxy.this.listener.onQueryPaymentItemsFinish(true, jsonItems);
          }
        }
    });
  }

  public void startQueryPaymentItemsDomestic(String jsonItemIdLists) {
    LogUtils.e(TAG, "unsupport method: startQueryPaymentDomestic");
  }
  
  /**
   * Runs once, through getInstance, and registers a listener that forwards the unread notification
   * count to the current listener at the time each notification arrives.
   */
  private LilithSDKProxy() {
    CustomerServiceInterface.CustomerServiceListener cl = new CustomerServiceInterface.CustomerServiceListener() {
      @Override
      public void onReceiveNotification(int count) {
        LogUtils.d(TAG, "receive notification: count = " + count);
        if (LilithSDKProxy.this.listener != null) {
          LilithSDKProxy.this.listener.onReceiveNotification(count);
        }
      }
    };
    LilithSDK.getInstance(LilithUILess.class).setCustomerServiceListener(cl);
  }
  
  /**
   * Maps the ten known login types to lowercase names, with null or any other type giving an empty
   * string; for example TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN gives "googleplus", matching
   * loginTypeStr2Enum.
   */
  private String loginTypeEnum2Str(LoginType ty) {
    return ty == LoginType.TYPE_QUICK_LOGIN ? "quick" : ty == LoginType.TYPE_LILITH_LOGIN ? "lilith" : ty == LoginType.TYPE_MOBILE_LOGIN ? "mobile" : ty == LoginType.TYPE_FACEBOOK_LOGIN ? "facebook" : ty == LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN ? "googleplus" : ty == LoginType.TYPE_WECHAT_LOGIN ? "wechat" : ty == LoginType.TYPE_QQ_LOGIN ? "qq" : ty == LoginType.TYPE_AUTO_LOGIN ? "auto" : ty == LoginType.TYPE_VK_LOGIN ? "vk" : ty == LoginType.TYPE_GOOGLE_LOGIN ? "google" : "";
  }
  
  private LoginType loginTypeStr2Enum(String ty) {
    // Matching is exact and case-sensitive, so "Google" or null gives null rather than a type.
    return "quick".equals(ty) ? LoginType.TYPE_QUICK_LOGIN : "lilith".equals(ty) ? LoginType.TYPE_LILITH_LOGIN : "mobile".equals(ty) ? LoginType.TYPE_MOBILE_LOGIN : "facebook".equals(ty) ? LoginType.TYPE_FACEBOOK_LOGIN : "googleplus".equals(ty) ? LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN : "wechat".equals(ty) ? LoginType.TYPE_WECHAT_LOGIN : "qq".equals(ty) ? LoginType.TYPE_QQ_LOGIN : "auto".equals(ty) ? LoginType.TYPE_AUTO_LOGIN : "vk".equals(ty) ? LoginType.TYPE_VK_LOGIN : "google".equals(ty) ? LoginType.TYPE_GOOGLE_LOGIN : null;
  }
  
  private String payTypeEnum2Str(PayType ty) {
    // Covers six pay types; null or any other type maps to an empty string.
    return ty == PayType.TYPE_GOOGLE ? "google" : ty == PayType.TYPE_ALI ? "ali" : ty == PayType.TYPE_WECHAT ? "wechat" : ty == PayType.TYPE_UNION ? "union" : ty == PayType.TYPE_PLAY_PHONE ? "playphone" : ty == PayType.TYPE_MY_CARD ? "mycard" : "";
  }
  
  private PayType payTypeStr2Enum(String ty) {
    // Inverse of payTypeEnum2Str for the same six names; unknown text or null gives null.
    return "google".equals(ty) ? PayType.TYPE_GOOGLE : "ali".equals(ty) ? PayType.TYPE_ALI : "wechat".equals(ty) ? PayType.TYPE_WECHAT : "union".equals(ty) ? PayType.TYPE_UNION : "playphone".equals(ty) ? PayType.TYPE_PLAY_PHONE : "mycard".equals(ty) ? PayType.TYPE_MY_CARD : null;
  }
}
