package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * The login, switch, bind and link screens and the account calls an SDK variant supplies itself
 * (the UI-less variant: LilithUILess).
 */
public interface LoginUiProvider {

  void startLogin(Activity activity);

  void startSwitchAccount(Activity activity);

  void startSwitchAccount(Activity activity, LoginType loginType);

  void bindLogin(Activity activity, LoginType bindType);

  void switchOrLinkAccount(Activity activity);

  void releaseQuickLoginAccount(SDKRemoteCallback callback);

  boolean isGoogleGamesConnected();

  void signOutGoogleGames(SDKRemoteCallback callback);
}
