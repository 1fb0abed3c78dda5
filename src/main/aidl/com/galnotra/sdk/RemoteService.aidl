package com.galnotra.sdk;

import android.os.Bundle;
import com.galnotra.sdk.BundleCallback;

/** Calls from the game's main process into the SDK process. */
interface RemoteService {
  void addDiagnoseUrl(in Bundle extras);
  void killSDKProcess(long delay);
  void setInitConfig(in Bundle config);
  void setLocale(String language, String country);
  void setOrientation(int orientation);
  Bundle queryCurrentUser();
  Bundle queryCurrentUserInfo();
  boolean isCurrentUserNewReg();
  void clearAutoLogin();
  void report(String event, String info, in String[] extras);
  void reportForProduct(int product, String event, String info, in String[] extras);
  void reportWithRevenue(String event, String info, String currency, double amount, in String[] extras);
  void reportWithRevenueForProduct(int product, String event, String info, String currency, double amount, in String[] extras);
  void reportResume(in Bundle extras);
  void reportPause(in Bundle extras);
  void reportStart(in Bundle extras);
  void reportStop(in Bundle extras);
  long reportKeyUpEvent(int keyCode, in Bundle extras);
  void logException(long threadId, String threadName, in Bundle extras);
  void log(String cmd, String subCmd, in Map args);
  List<String> getUnHandledTransactions();
  void closeSDKUI();
  void releaseQuickLoginAccount(BundleCallback callback);
  boolean isGoogleGamesConnected();
  void signOutGoogleGames(BundleCallback callback);
  void querySkuItemDetails(in String[] itemIds, BundleCallback callback);
}
