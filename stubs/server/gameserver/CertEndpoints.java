/*
 * Test-only stand-in for the game server's identity verification (cert/identify): for a signed-in
 * account it checks the name and the 18-character resident ID number (date of birth and ISO 7064
 * MOD 11-2 check character) and records the verified identity.
 */
package gameserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class CertEndpoints {
  /** Error codes: a field is missing, the account is not signed in, the ID number is not valid. */
  public static final int ERR_MISSING = 400;
  public static final int ERR_NOT_SIGNED_IN = 401;
  public static final int ERR_INVALID_ID = 402;

  /** app uid -> verified ID number */
  private final Map<String, String> verified = new ConcurrentHashMap<>();

  private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
  private static final String CHECK = "10X98765432";

  void register(GameServer server) {
    server.handle("cert/identify", params -> {
      String name = params.get("name");
      String number = params.get("id_number");
      if (name == null || name.trim().isEmpty() || number == null || number.isEmpty()) {
        return new JSONObject().put("code", ERR_MISSING);
      }
      if (!server.accounts.checkToken(params.get("app_uid"), params.get("app_token"))) {
        return new JSONObject().put("code", ERR_NOT_SIGNED_IN);
      }
      if (!isValidId(number.toUpperCase())) {
        return new JSONObject().put("code", ERR_INVALID_ID);
      }
      verified.put(params.get("app_uid"), number.toUpperCase());
      return new JSONObject().put("code", 0);
    });
  }

  /** The ID number verified for the account, or null. */
  public String verifiedId(long uid) {
    return verified.get(String.valueOf(uid));
  }

  static boolean isValidId(String id) {
    if (!id.matches("\\d{17}[\\dX]")) {
      return false;
    }
    try {
      LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
      if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) {
        return false;
      }
    } catch (DateTimeParseException e) {
      return false;
    }
    int sum = 0;
    for (int i = 0; i < WEIGHTS.length; i++) {
      sum += (id.charAt(i) - '0') * WEIGHTS[i];
    }
    return CHECK.charAt(sum % 11) == id.charAt(17);
  }
}
