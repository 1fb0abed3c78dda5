// Part of the Facebook SDK stand-in: the Graph API's data, i.e. the Facebook users that the host
// (a test, or the example) registers. GraphRequest answers from it; nothing here is canned.
package com.facebook.internal;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GraphData {
  /** Graph's error code for an invalid or expired access token. */
  public static final int ERROR_INVALID_TOKEN = 190;

  public static final class Answer {
    public final JSONObject json;
    public final int errorCode;
    public final String message;

    Answer(JSONObject json, int errorCode, String message) {
      this.json = json;
      this.errorCode = errorCode;
      this.message = message;
    }
  }

  private static final Map<String, JSONObject> USERS = new LinkedHashMap<String, JSONObject>();
  private static final Map<String, String> TOKENS = new LinkedHashMap<String, String>();
  private static final Map<String, List<String>> FRIENDS = new LinkedHashMap<String, List<String>>();

  private GraphData() {}

  /** Registers a user: profile fields (id, name, email, gender, picture url), token and friend ids. */
  public static synchronized void putUser(JSONObject profile, String token, List<String> friendIds) {
    String id = profile.optString("id");
    USERS.put(id, profile);
    TOKENS.put(token, id);
    FRIENDS.put(id, new ArrayList<String>(friendIds));
  }

  public static synchronized void clear() {
    USERS.clear();
    TOKENS.clear();
    FRIENDS.clear();
  }

  public static synchronized Answer query(String path, String token, Bundle params) {
    // Tokens never expire here: a token registered by putUser stays valid until clear, unlike
    // Graph access tokens.
    String me = token == null ? null : TOKENS.get(token);
    if (me == null) {
      return new Answer(null, ERROR_INVALID_TOKEN, "Invalid OAuth access token.");
    }
    String[] fields = params.getString("fields", "id,name").split(",");
    int from = 0;
    if (path.contains("?after=")) {
      from = Integer.parseInt(path.substring(path.indexOf("?after=") + 7));
      path = path.substring(0, path.indexOf('?'));
    }
    try {
      if ("me".equals(path)) {
        return new Answer(select(USERS.get(me), fields), 0, null);
      }
      if ("me/friends".equals(path)) {
        List<String> friends = FRIENDS.get(me);
        int limit = params.getInt("limit", 25);
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(friends.size(), from + limit); i++) {
          data.put(select(USERS.get(friends.get(i)), fields));
        }
        JSONObject page = new JSONObject().put("data", data);
        if (from + limit < friends.size()) {
          // Graph's next link is a full URL with an opaque cursor; here it is the path plus a
          // numeric offset, which query parses back.
          page.put("paging", new JSONObject().put("next", path + "?after=" + (from + limit)));
        }
        return new Answer(page, 0, null);
      }
    } catch (JSONException e) {
      return new Answer(null, 1, e.getMessage());
    }
    return new Answer(null, 803, "Unknown path " + path);
  }

  private static JSONObject select(JSONObject user, String[] fields) throws JSONException {
    JSONObject out = new JSONObject();
    if (user == null) {
      return out;
    }
    for (String field : fields) {
      if (!user.has(field)) {
        continue;
      }
      if ("picture".equals(field)) {
        out.put(field, new JSONObject().put("data", new JSONObject().put("url", user.get(field))));
      } else {
        out.put(field, user.get(field));
      }
    }
    return out;
  }
}
