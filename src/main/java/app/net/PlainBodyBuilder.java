/*
 * Sends the request params as the text of one JSON object, each map entry becoming a top-level
 * key; the map is handed straight to the JSONObject constructor.
 */
package app.net;

import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import app.http.EntityBuilder;
import app.http.Params;
import app.http.RequestData;

public class PlainBodyBuilder extends EntityBuilder {

    @Override
    public HttpEntity createEntity(RequestData data, Params<String, String> files) {
        LinkedHashMap<String, Object> paramMap = data.getParams();
        JSONObject body = new JSONObject(paramMap);
        return toEntity(body.toString());
    }
}
