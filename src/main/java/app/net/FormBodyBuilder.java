/*
 * Turns the request params into a query-string body by copying each key and value, in the map's
 * iteration order, into a new RequestData and serialising it.
 */
package app.net;

import java.util.Set;

import org.apache.http.HttpEntity;

import app.http.EntityBuilder;
import app.http.Params;
import app.http.RequestData;

public class FormBodyBuilder extends EntityBuilder {

    @Override
    public HttpEntity createEntity(RequestData data, Params<String, String> files) {
        Set<String> keys = data.getParams().keySet();
        RequestData out = new RequestData(null);
        for (String key : keys) {
            out.put(key, data.getParams().get(key));
        }
        return toEntity(out.toQueryString());
    }
}
