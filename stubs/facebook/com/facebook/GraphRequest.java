// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers "me" and "me/friends" from the
// users that the host registered in com.facebook.internal.GraphData.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.GraphData;

public class GraphRequest {
  public interface Callback {
    void onCompleted(GraphResponse response);
  }

  public interface GraphJSONArrayCallback {
    void onCompleted(org.json.JSONArray objects, GraphResponse response);
  }

  private final AccessToken accessToken;
  private final String graphPath;
  private Bundle parameters = new Bundle();
  private Callback callback;

  public GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
    this.accessToken = accessToken;
    this.graphPath = graphPath;
    this.callback = callback;
  }

  public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
    return new GraphRequest(accessToken, graphPath, callback);
  }

  public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
    GraphRequest request = new GraphRequest(accessToken, "me/friends", null);
    if (callback != null) {
      request.callback = new Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
          callback.onCompleted(response.getJSONObject() == null ? null
              : response.getJSONObject().optJSONArray("data"), response);
        }
      };
    }
    return request;
  }

  public AccessToken getAccessToken() {
    return accessToken;
  }

  public Bundle getParameters() {
    return parameters;
  }

  public void setParameters(Bundle parameters) {
    this.parameters = new Bundle(parameters);
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public GraphResponse executeAndWait() {
    String token = parameters.getString("access_token");
    if (token == null && accessToken != null) {
      token = accessToken.getToken();
    }
    GraphData.Answer answer = GraphData.query(graphPath, token, parameters);
    GraphResponse response = new GraphResponse(this, answer.json,
        answer.errorCode == 0 ? null : new FacebookRequestError(answer.errorCode, answer.message));
    if (callback != null) {
      callback.onCompleted(response);
    }
    return response;
  }

  /** Runs the request on the main looper, as the SDK delivers its callbacks there. */
  public void executeAsync() {
    // Unlike the SDK, whose executeAsync returns a GraphRequestAsyncTask and does the request off
    // the main thread, nothing is returned and the lookup itself runs on the main thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        executeAndWait();
      }
    });
  }
}
