package attribution;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the attribution service's event: an event token, optional revenue and callback
 * parameters.
 */
public final class AttributionEvent {
  public final String token;
  public final Map<String, String> params = new LinkedHashMap<>();
  public double revenue;
  public String currency;

  public AttributionEvent(String token) {
    this.token = token;
  }

  public void addCallbackParameter(String key, String value) {
    params.put(key, value);
  }

  public void setRevenue(double amount, String currency) {
    this.revenue = amount;
    this.currency = currency;
  }
}
