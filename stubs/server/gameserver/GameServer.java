package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's server (tests and example only): HTTP on 127.0.0.1 at a free port; each
 * endpoint takes a form POST and answers JSON with "code" (0 success), keeping its own data.
 */
public final class GameServer {

  /** One endpoint. */
  public interface Handler {
    JSONObject handle(Map<String, String> params) throws Exception;
  }

  private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
  public final ReportEndpoints reports = new ReportEndpoints();
  public final AccountEndpoints accounts = new AccountEndpoints();
  public final PayEndpoints pay = new PayEndpoints(accounts);
  public final CertEndpoints certs = new CertEndpoints();
  private HttpServer http;

  public GameServer() {
    reports.register(this);
    accounts.register(this);
    pay.register(this);
    certs.register(this);
  }

  public void handle(String path, Handler handler) {
    handlers.put("/" + path, handler);
  }

  public synchronized void start() throws Exception {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", this::serve);
    http.start();
  }

  public synchronized void stop() {
    if (http != null) {
      http.stop(0);
      http = null;
    }
  }

  public String url() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  private void serve(HttpExchange exchange) {
    try {
      JSONObject answer;
      Handler handler = handlers.get(exchange.getRequestURI().getPath());
      if (handler == null) {
        answer = new JSONObject().put("code", 404).put("msg", "no such endpoint");
      } else {
        answer = handler.handle(parse(exchange.getRequestBody()));
      }
      byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.close();
    } catch (Exception e) {
      try {
        exchange.sendResponseHeaders(500, -1);
      } catch (Exception ignored) {
        // the client went away
      }
    } finally {
      exchange.close();
    }
  }

  private static Map<String, String> parse(InputStream in) throws Exception {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[] chunk = new byte[4096];
    int n;
    while ((n = in.read(chunk)) > 0) {
      buffer.write(chunk, 0, n);
    }
    Map<String, String> params = new HashMap<>();
    for (String pair : buffer.toString("UTF-8").split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return params;
  }
}
