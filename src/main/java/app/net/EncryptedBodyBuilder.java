package app.net;

import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import app.encoding.Compressor;
import app.http.EntityBuilder;
import app.http.Params;
import app.http.RequestData;
import common.Codec;

/**
 * The body is only the "data" param's JSON, run through Codec.encode and then compressed. Other
 * params and files are dropped.
 */
public class EncryptedBodyBuilder extends EntityBuilder {

    @Override
    public HttpEntity createEntity(RequestData data, Params<String, String> files) {
        LinkedHashMap<String, Object> paramMap = data.getParams();
        JSONObject jsonBody = null;
        try {
            // A missing key leaves jsonBody null, and so does a value that isn't a JSONObject, since
            // the failed cast is caught. Either way the body is empty.
            jsonBody = (JSONObject) paramMap.get("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String body = jsonBody == null ? "" : Compressor.compress(Codec.encode(jsonBody.toString()), 15);
        return toEntity(body);
    }
}
