/*
 * Subclasses decide the body format of BaseRequest's POST; toEntity gives them a UTF-8
 * StringEntity for text bodies such as the output of RequestData.toQueryString.
 */
package app.http;

import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Turns a request's params (and files) into the body that BaseRequest posts.
 */
public abstract class EntityBuilder {

    public abstract HttpEntity createEntity(RequestData data, Params<String, String> files);

    /**
     * The text as a UTF-8 body.
     */
    protected HttpEntity toEntity(String text) {
        return new StringEntity(text, StandardCharsets.UTF_8);
    }
}
