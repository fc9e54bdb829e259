package jp.obtenor.app.cocoppa.home.themestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes a string map as JSON text and reads it back, so that search parameters travel in a
 * fragment's arguments. Text that is not a JSON object reads back as an empty map.
 */
public class MapCodec {

	public static String encode(HashMap<String, String> map) {
		JSONObject json = new JSONObject();
		if (map != null) {
			try {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					json.put(entry.getKey(), entry.getValue());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}

	public static HashMap<String, String> decode(String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (text == null) {
			return map;
		}
		try {
			JSONObject json = new JSONObject(text);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
