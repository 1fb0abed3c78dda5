package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Game server stand-in: accounts by device id or third-party id, with tokens. */
public final class AccountEndpoints {

  private static final class Account {
    final long uid;
    final String token = UUID.randomUUID().toString();
    /** "type:auth_type" of each linked login type -> third-party id ("" for quick login). */
    final Map<String, String> linked = new LinkedHashMap<>();

    Account(long uid) {
      this.uid = uid;
    }
  }

  private final Map<Long, Account> accounts = new HashMap<>();
  private final Map<String, Long> devices = new HashMap<>();
  /** "auth_type:third-party id" -> uid */
  private final Map<String, Long> thirdParty = new HashMap<>();
  private final Map<Long, String> facebookTokens = new HashMap<>();
  private long nextUid = 100001;
  /** Android ids that many devices report alike (a known platform fault): not one device each. */
  private static final Set<String> SHARED_DEVICE_IDS = Collections.singleton("9774d56d682e549c");

  void register(GameServer server) {
    server.handle("account/login", this::login);
    server.handle("account/auto", this::autoLogin);
    server.handle("account/bind", this::bind);
    server.handle("account/release", this::release);
    server.handle("account/fb_token", this::facebookToken);
  }

  /** The Facebook token that the account's SDK last synced, or null. */
  public synchronized String facebookToken(long uid) {
    return facebookTokens.get(uid);
  }

  private synchronized JSONObject login(Map<String, String> p) throws Exception {
    String type = p.get("type");
    if ("1".equals(type)) {
      String device = p.get("device_id");
      if (empty(device)) {
        return fail(100);
      }
      if (SHARED_DEVICE_IDS.contains(device)) {
        return fail(161);
      }
      Long uid = devices.get(device);
      boolean created = uid == null;
      Account account = created ? create() : accounts.get(uid);
      if (created) {
        devices.put(device, account.uid);
        account.linked.put("1:0", "");
      }
      return user(account, created);
    }
    if (!"4".equals(type) || empty(p.get("player_id")) || empty(p.get("pass"))) {
      return fail(100);
    }
    String key = p.get("auth_type") + ":" + p.get("player_id");
    Long uid = thirdParty.get(key);
    boolean created = uid == null;
    Account account = created ? create() : accounts.get(uid);
    if (created) {
      thirdParty.put(key, account.uid);
      account.linked.put("4:" + p.get("auth_type"), p.get("player_id"));
    }
    return user(account, created);
  }

  private synchronized JSONObject autoLogin(Map<String, String> p) throws Exception {
    Account account = check(p.get("uid"), p.get("token"));
    return account == null ? fail(codeOf(p.get("uid"))) : user(account, false);
  }

  private synchronized JSONObject bind(Map<String, String> p) throws Exception {
    Account account = check(p.get("uid"), p.get("token"));
    if (account == null) {
      return fail(codeOf(p.get("uid")));
    }
    if (!"4".equals(p.get("type")) || empty(p.get("player_id")) || empty(p.get("pass"))) {
      return fail(100);
    }
    String key = p.get("auth_type") + ":" + p.get("player_id");
    Long owner = thirdParty.get(key);
    if (owner != null && owner != account.uid) {
      return fail(114).put("msg", "bound to another account");
    }
    thirdParty.put(key, account.uid);
    account.linked.put("4:" + p.get("auth_type"), p.get("player_id"));
    return user(account, false);
  }

  private synchronized JSONObject release(Map<String, String> p) throws Exception {
    Account account = check(p.get("uid"), p.get("token"));
    if (account == null) {
      return fail(codeOf(p.get("uid")));
    }
    Long uid = devices.get(p.get("device_id"));
    if (uid == null || uid != account.uid) {
      return fail(116);
    }
    devices.remove(p.get("device_id"));
    return new JSONObject().put("code", 0);
  }

  private synchronized JSONObject facebookToken(Map<String, String> p) throws Exception {
    Account account = check(p.get("uid"), p.get("app_token"));
    if (account == null) {
      return fail(codeOf(p.get("uid")));
    }
    if (empty(p.get("token"))) {
      return fail(100);
    }
    facebookTokens.put(account.uid, p.get("token"));
    return new JSONObject().put("code", 0);
  }

  /** Whether the uid and token are an account's (the other endpoints' check). */
  public synchronized boolean checkToken(String uid, String token) {
    return check(uid, token) != null;
  }

  private Account create() {
    Account account = new Account(nextUid++);
    accounts.put(account.uid, account);
    return account;
  }

  private Account check(String uid, String token) {
    Account account = accounts.get(parse(uid));
    return account != null && account.token.equals(token) ? account : null;
  }

  private int codeOf(String uid) {
    return accounts.containsKey(parse(uid)) ? 102 : 101;
  }

  private static long parse(String uid) {
    try {
      return Long.parseLong(uid);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private static JSONObject user(Account account, boolean created) throws Exception {
    JSONArray linked = new JSONArray();
    for (String type : account.linked.keySet()) {
      String[] parts = type.split(":");
      linked.put(new JSONObject().put("type", Integer.parseInt(parts[0]))
          .put("auth_type", Integer.parseInt(parts[1])));
    }
    return new JSONObject().put("code", 0).put("uid", account.uid).put("token", account.token)
        .put("new_reg", created).put("safe", account.linked.size() > (account.linked.containsKey("1:0") ? 1 : 0))
        .put("linked", linked);
  }

  private static JSONObject fail(int code) throws Exception {
    return new JSONObject().put("code", code);
  }

  private static boolean empty(String s) {
    return s == null || s.isEmpty();
  }
}
