package games.aoi.bumper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store item as the game receives it: a JSON object with the keys itemId, itemType, price,
 * title and desc.
 */
public class LilithPaymentItem {
  String itemId;
  String itemType;
  String price;
  String title;
  String desc;

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("itemId", itemId);
    json.put("itemType", itemType);
    json.put("price", price);
    json.put("title", title);
    json.put("desc", desc);
    return json;
  }
}
