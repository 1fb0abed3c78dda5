// Stand-in for the Facebook SDK's com.facebook.GraphResponse.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
  public enum PagingDirection { NEXT }

  private final GraphRequest request;
  private final JSONObject json;
  private final FacebookRequestError error;

  GraphResponse(GraphRequest request, JSONObject json, FacebookRequestError error) {
    this.request = request;
    this.json = json;
    this.error = error;
  }

  public JSONObject getJSONObject() {
    return json;
  }

  public FacebookRequestError getError() {
    return error;
  }

  /** The request for the next page, or null on the last page. */
  public GraphRequest getRequestForPagedResults(PagingDirection direction) {
    JSONObject paging = json == null ? null : json.optJSONObject("paging");
    if (paging == null || !paging.has("next")) {
      return null;
    }
    // "next" is the path of the next page, its cursor included
    GraphRequest next = new GraphRequest(request.getAccessToken(), paging.optString("next"), null);
    next.setParameters(request.getParameters());
    return next;
  }
}
