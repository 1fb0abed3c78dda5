package gameserver;

import com.android.vending.billing.PlayBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Game server stand-in: purchase verification (the account's uid and token, the store's signature;
 * each order credited once).
 */
public final class PayEndpoints {
  private final AccountEndpoints accounts;
  /** orderId -> uid */
  private final Map<String, Long> orders = new HashMap<>();
  private final List<String> credits = new ArrayList<>();

  PayEndpoints(AccountEndpoints accounts) {
    this.accounts = accounts;
  }

  void register(GameServer server) {
    server.handle("pay/verify", this::verify);
  }

  /** "uid item context" of each order credited, in order. */
  public synchronized List<String> credits() {
    return new ArrayList<>(credits);
  }

  private synchronized JSONObject verify(Map<String, String> p) throws Exception {
    String data = p.get("sign_data");
    String sign = p.get("sign");
    if (data == null || data.isEmpty() || sign == null || sign.isEmpty()) {
      return new JSONObject().put("code", 100);
    }
    if (!accounts.checkToken(p.get("app_uid"), p.get("app_token"))) {
      return new JSONObject().put("code", 102);
    }
    if (!signedByStore(data, sign)) {
      return new JSONObject().put("code", 103).put("msg", "bad signature");
    }
    JSONObject purchase = new JSONObject(data);
    String order = purchase.getString("orderId");
    long uid = Long.parseLong(p.get("app_uid"));
    Long owner = orders.get(order);
    if (owner != null && owner != uid) {
      return new JSONObject().put("code", 105);
    }
    if (owner == null) {
      orders.put(order, uid);
      credits.add(uid + " " + purchase.getString("productId") + " " + p.get("context"));
    }
    return new JSONObject().put("code", 0).put("order_id", order).put("credited", owner == null);
  }

  private static boolean signedByStore(String data, String sign) {
    try {
      PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
          new X509EncodedKeySpec(Base64.getDecoder().decode(PlayBillingService.publicKey())));
      Signature verifier = Signature.getInstance("SHA256withRSA");
      verifier.initVerify(key);
      verifier.update(data.getBytes("UTF-8"));
      return verifier.verify(Base64.getDecoder().decode(sign));
    } catch (Exception e) {
      return false;
    }
  }
}
