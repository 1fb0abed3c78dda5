/*
 * Copies the caller's parameters into a Graph request, runs it with executeAndWait, and writes the
 * profile fields into the info object the caller passed in. Because the call blocks its thread
 * until the response arrives, the task must be posted off the main thread.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Reads the user's Facebook profile (Graph "me") on the work thread and answers the callback with
 * the filled ThirdPartyUserInfo under "third_party_user_info", or with the Graph error code.
 */
public class UserInfoTask implements Runnable {
  private final FacebookLoginManager manager;
  private final Map<String, String> params;
  private final ThirdPartyUserInfo info;
  private final CallbackListener callback;

  public UserInfoTask(FacebookLoginManager manager, Map<String, String> params, ThirdPartyUserInfo info,
      CallbackListener callback) {
    this.manager = manager;
    this.params = params;
    this.info = info;
    this.callback = callback;
  }

  @Override
  public void run() {
    Bundle parameters = new Bundle();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      parameters.putString(entry.getKey(), entry.getValue());
    }
    GraphRequest request = GraphRequest.newGraphPathRequest(null, "me", null);
    request.setParameters(parameters);
    GraphResponse response = request.executeAndWait();
    // Without a callback, the request still runs but its answer is dropped.
    if (callback == null) {
      return;
    }
    JSONObject me = response.getJSONObject();
    // An error response reports the Graph error code. A response with no error but no JSON body
    // reports -1.
    if (response.getError() != null || me == null) {
      callback.onCallback(false, response.getError() == null ? -1 : response.getError().getErrorCode(), null);
      return;
    }
    // optString is given null as its fallback, so a missing name, email or gender is stored as
    // null rather than an empty string.
    info.setName(me.optString("name", null));
    info.setEmail(me.optString("email", null));
    info.setGender(me.optString("gender", null));
    JSONObject picture = me.optJSONObject("picture");
    // The URL is read from picture.data.url. If either object is missing, the picture field keeps
    // whatever value the passed info already had.
    if (picture != null && picture.optJSONObject("data") != null) {
      info.setPicture(picture.optJSONObject("data").optString("url", null));
    }
    Bundle data = new Bundle();
    // The caller's own info object is sent back, now filled in.
    data.putSerializable("third_party_user_info", info);
    callback.onCallback(true, 0, data);
  }
}
