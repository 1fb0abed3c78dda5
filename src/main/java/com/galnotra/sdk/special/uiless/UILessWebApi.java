/*
 * Provides one process-wide web API instance for UI-less mode that registers a native bridge
 * handler on top of the handlers from LilithSDKWebApi.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.support.v4.util.Pair;

import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.WebApiHandler;
import com.galnotra.sdk.WebNativeBridge;

import java.util.List;

/**
 * Extension of {@link LilithSDKWebApi} for UI-less mode, adding the native bridge handler.
 *
 */
public class UILessWebApi extends LilithSDKWebApi {
  private static volatile UILessWebApi sInstance;

  /**
   * Uses double-checked locking: the volatile field ensures other threads see only a fully built
   * instance, and the lock is taken only until the first creation.
   */
  public static UILessWebApi getInstance() {
    if (sInstance == null) {
      synchronized (UILessWebApi.class) {
        if (sInstance == null) {
          sInstance = new UILessWebApi();
        }
      }
    }
    return sInstance;
  }

  protected UILessWebApi() {
    super();
  }

  @Override
  protected List<Pair<WebApiHandler, String>> createHandlers(Activity activity, ILilithWebView webView) {
    // Relies on the parent returning a mutable list. The bridge is added after the parent's
    // handlers under the name lilith.
    List<Pair<WebApiHandler, String>> result = super.createHandlers(activity, webView);
    result.add(new Pair<WebApiHandler, String>(new WebNativeBridge(activity, webView),
                                               "lilith"));
    return result;
  }
}
