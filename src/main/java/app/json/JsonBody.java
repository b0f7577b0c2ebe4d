package app.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object read from text or built from a map; keys, get, getDouble and toString come from
 * JSONObject.
 */
public class JsonBody extends JSONObject {

    public JsonBody(String json) throws JsonException {
        super(parse(json));
    }

    public JsonBody(Map<String, ?> map) {
        super(map);
    }

    private static Map<String, Object> parse(String json) throws JsonException {
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException | NullPointerException e) {
            throw new JsonException(e);
        }
    }
}
