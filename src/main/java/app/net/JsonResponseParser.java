/*
 * Reads a response entity as UTF-8 text, unwrapping it first when its Content-Encoding mentions
 * gzip. It returns the text as a JSONObject, or null when reading or parsing fails.
 */
package app.net;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.BaseRequest;
import app.http.ResponseHandler;

public class JsonResponseParser extends ResponseHandler<JSONObject> {

    @Override
    public JSONObject parse(HttpEntity entity) {
        HttpEntity httpEntity = entity;
        Header header = httpEntity.getContentEncoding();
        if (header != null && header.getValue() != null && header.getValue().contains("gzip")) {
            httpEntity = new ResponseHandler.GzipEntity(httpEntity);
        }
        try {
            String result = EntityUtils.toString(httpEntity, "UTF-8");
            // Raw text is kept only while the static BaseRequest flag is on; ApiClient.createFull
            // turns that flag off.
            if (BaseRequest.keepRawResponse) {
                rawResponse = result;
            }
            return new JSONObject(result);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.runFinalization();
            System.exit(0);
        }
        return null;
    }
}
