package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.galnotra.sdk.AccountModule;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's screens: they take the game's orientation, may be transparent, hand their activity
 * results to the SDK's listeners, and hold their login callbacks until they are destroyed.
 */
public class BaseActivity extends Activity {
  private boolean transparent = false;
  private final List<LoginCallback> loginCallbacks = new ArrayList<LoginCallback>();

  /** Call before super.onCreate. */
  protected void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (transparent) {
      setTheme(android.R.style.Theme_Translucent_NoTitleBar);
    }
    super.onCreate(savedInstanceState);
    if (transparent) {
      Window window = getWindow();
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    int orientation = SdkManager.getInstance().getOrientation();
    if (orientation != -1) {
      setRequestedOrientation(orientation);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    SdkManager.getInstance().dispatchActivityResult(this, requestCode, resultCode, data);
  }

  /**
   * The callback gets the account module's login results (index: its place in the order) until
   * it is unregistered or this screen is destroyed.
   */
  protected void registerLoginCallback(LoginCallback callback, int index) {
    ((AccountModule) SdkManager.getInstance().getModule(0)).registerLoginCallback(callback, index);
    if (!loginCallbacks.contains(callback)) {
      loginCallbacks.add(callback);
    }
  }

  protected void unregisterLoginCallback(LoginCallback callback) {
    ((AccountModule) SdkManager.getInstance().getModule(0)).unregisterLoginCallback(callback);
    loginCallbacks.remove(callback);
  }

  @Override
  protected void onDestroy() {
    for (LoginCallback callback : new ArrayList<LoginCallback>(loginCallbacks)) {
      unregisterLoginCallback(callback);
    }
    super.onDestroy();
  }
}
