package gameserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The server's report and log endpoints: each keeps what it accepted. */
public final class ReportEndpoints {
  private final List<Map<String, String>> reports = new ArrayList<>();
  private final List<Map<String, String>> logs = new ArrayList<>();

  void register(GameServer server) {
    server.handle("report", params -> accept(reports, params, "event"));
    server.handle("log", params -> accept(logs, params, "cmd"));
  }

  private synchronized JSONObject accept(List<Map<String, String>> store, Map<String, String> params,
      String required) throws Exception {
    if (isEmpty(params.get(required)) || isEmpty(params.get("app_id"))) {
      return new JSONObject().put("code", 1).put("msg", "missing " + required + " or app_id");
    }
    store.add(params);
    return new JSONObject().put("code", 0);
  }

  private static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public synchronized List<Map<String, String>> reports() {
    return new ArrayList<>(reports);
  }

  public synchronized List<Map<String, String>> logs() {
    return new ArrayList<>(logs);
  }
}
