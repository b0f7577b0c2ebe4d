/*
 * Collects a request's params in insertion order and renders them as a URL-encoded query string;
 * getParams hands out the live map, so changes made through it show up in later toQueryString
 * calls.
 */
package app.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's params in the order they were put.
 */
public class RequestData {

    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
    private final String charset;

    /**
     * The charset is the one toQueryString encodes with; null means UTF-8.
     */
    public RequestData(String charset) {
        // The name is not checked here; an unknown charset fails only later, when toQueryString
        // turns URLEncoder's UnsupportedEncodingException into an IllegalArgumentException.
        this.charset = charset == null ? "UTF-8" : charset;
    }

    /**
     * A key put twice keeps its first place and its last value.
     */
    public void put(String key, Object value) {
        params.put(key, value);
    }

    public LinkedHashMap<String, Object> getParams() {
        return params;
    }

    /**
     * Returns key=value pairs joined by "&", both sides URL-encoded; a null value becomes "null".
     */
    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // URLEncoder uses form encoding, so a space becomes "+" and "&" becomes "%26";
                // e.g. {"q": "a b", "n": 2} gives "q=a+b&n=2".
                builder.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return builder.toString();
    }
}
