/*
 * An immutable record filled in by BaseRequest.send: a reply gives its HTTP status with result
 * code 0, while a transport failure gives status 0, result code -1, null content, null ETag and
 * zero max age.
 */
package app.http;

/**
 * What one request gave back.
 */
public class HttpResult {

    /**
     * The HTTP status, 0 when no reply came, so check the result code before treating it as a
     * status.
     */
    private final int statusCode;
    private final int resultCode;
    private final Object content;
    private final long maxAge;
    private final String etag;

    /**
     * The result code is 0 when a reply came and below 0 when the request failed in transport.
     * The max age is in milliseconds, 0 when the reply named none.
     */
    public HttpResult(int statusCode, int resultCode, Object content, long maxAge, String etag) {
        this.statusCode = statusCode;
        this.resultCode = resultCode;
        this.content = content;
        this.maxAge = maxAge;
        this.etag = etag;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * What the request's ResponseHandler made of the body; null when there was no body or it
     * could not be parsed.
     */
    public Object getContent() {
        return content;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public String getEtag() {
        return etag;
    }
}
