/*
 * Takes the response for one page of the Graph friends list and sends it to the BundleCallback. It
 * then chains the next page through FacebookLoginManager.fetchFriendsPage with the page index
 * raised by one, so pages arrive in order from the caller's first index.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONArray;

/**
 * Answers one page of the friends list ("pageIndex", "hasNext", "friends" as a JSON array) and
 * asks for the next page while there is one.
 */
public class FriendsRequestCallback implements GraphRequest.Callback {
  private static final String TAG = "FriendsRequestCallback";

  private final FacebookLoginManager manager;
  private final BundleCallback callback;
  private final int pageIndex;
  private final GraphRequest request;

  public FriendsRequestCallback(FacebookLoginManager manager, BundleCallback callback, int pageIndex,
      GraphRequest request) {
    this.manager = manager;
    this.callback = callback;
    this.pageIndex = pageIndex;
    this.request = request;
  }

  @Override
  public void onCompleted(GraphResponse response) {
    Bundle page = new Bundle();
    page.putInt("pageIndex", pageIndex);
    GraphRequest next = null;
    // A page counts as successful only when it has no error and a JSON body. On failure no next
    // request is taken, so hasNext is false and the chain stops.
    boolean ok = response.getError() == null && response.getJSONObject() != null;
    int code = 0;
    if (ok) {
      next = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
      JSONArray friends = response.getJSONObject().optJSONArray("data");
      page.putString("friends", friends == null ? "[]" : friends.toString());
    } else {
      // An error-free response with no JSON body reports -1; otherwise the Graph error code is
      // passed on.
      code = response.getError() == null ? -1 : response.getError().getErrorCode();
    }
    page.putBoolean("hasNext", next != null);
    try {
      if (callback != null) {
        callback.onResult(ok, code, page);
      }
    } catch (RemoteException e) {
      LogUtils.w(TAG, "warning:", e);
      // If the page cannot be delivered over the remote callback, no further page is requested.
      return;
    }
    if (next != null) {
      manager.fetchFriendsPage(next, pageIndex + 1, callback);
    }
  }
}
