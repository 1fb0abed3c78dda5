/*
 * Maps a LoginType to its strategy class and creates a fresh instance by reflection. isSupported
 * and createStrategy share strategyClass, so a type is supported exactly when it has a case there.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;
import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy;
import com.galnotra.sdk.base.strategy.login.quick.QuickLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.reflect.Constructor;

/**
 * Picks the strategy class of a login type and builds a new instance through its
 * (Activity, LoginType, LoginListener) constructor.
 */
public final class LoginStrategies {
  private static final String TAG = "LoginStrategies";

  private LoginStrategies() {}

  public static boolean isSupported(LoginType type) {
    return strategyClass(type) != null;
  }

  /** Returns null for an unsupported type or when the strategy cannot be built. */
  public static BaseLoginStrategy createStrategy(Activity activity, LoginType type,
      BaseLoginStrategy.LoginListener listener) {
    Class<? extends BaseLoginStrategy> cls = strategyClass(type);
    if (cls == null) {
      return null;
    }
    try {
      Constructor<? extends BaseLoginStrategy> constructor = cls.getDeclaredConstructor(
          Activity.class, LoginType.class, BaseLoginStrategy.LoginListener.class);
      // setAccessible lets a non-public constructor be used. Any reflective failure, including an
      // exception thrown inside the constructor, is logged and becomes null.
      constructor.setAccessible(true);
      return constructor.newInstance(activity, type, listener);
    } catch (Exception e) {
      LogUtils.w(TAG, "warning:", e);
      return null;
    }
  }

  private static Class<? extends BaseLoginStrategy> strategyClass(LoginType type) {
    // A null type counts as unsupported instead of making the switch throw a NullPointerException.
    if (type == null) {
      return null;
    }
    switch (type) {
      case TYPE_QUICK_LOGIN:
        return QuickLoginStrategy.class;
      case TYPE_FACEBOOK_LOGIN:
        return FacebookLoginStrategy.class;
      case TYPE_GOOGLE_LOGIN:
        return GoogleLoginStrategy.class;
      // Every other login type has no strategy here, so isSupported returns false for it and
      // createStrategy returns null.
      default:
        return null;
    }
  }
}
