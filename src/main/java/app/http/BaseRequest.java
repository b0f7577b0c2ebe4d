/*
 * Performs one blocking HTTP exchange over HttpURLConnection: the headers collected on the request
 * are applied, an optional ETag makes it conditional, a body is written when RequestData is given,
 * and the reply stream is wrapped in a BasicHttpEntity for the ResponseHandler. The result carries
 * the status, the parsed content, the Cache-Control max-age and the reply's ETag. The entity
 * builder must be set before any send with data, and the response handler before any send whose
 * reply has a body.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.entity.BasicHttpEntity;

/**
 * One HTTP request: its headers, the builder of its body and the handler of its reply.
 */
public class BaseRequest {

    /**
     * While set, response handlers keep the body text they read in rawResponse.
     */
    public static boolean keepRawResponse;

    protected String url;
    private EntityBuilder entityBuilder;
    private ResponseHandler<?> responseHandler;
    /**
     * LinkedHashMap keeps headers in the order first added, which is the order they are set on the
     * connection.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public BaseRequest(String url) {
        this.url = url;
    }

    public void setEntityBuilder(EntityBuilder entityBuilder) {
        this.entityBuilder = entityBuilder;
    }

    public void setResponseHandler(ResponseHandler<?> responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void setContentType(String contentType) {
        // The header setters go through addHeader, so a later setContentType replaces an earlier
        // one.
        addHeader("Content-Type", contentType);
    }

    public void setAccept(String accept) {
        addHeader("Accept", accept);
    }

    public void setAcceptEncoding(String acceptEncoding) {
        addHeader("Accept-Encoding", acceptEncoding);
    }

    /**
     * A name added twice keeps the last value.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Sends the request and parses the reply with the response handler. With data it is a POST
     * whose body the entity builder makes from data's params; without, a GET. A non-null etag
     * goes out as If-None-Match. A transport failure gives result code -1 and no content.
     */
    public HttpResult send(RequestData data, String etag) {
        HttpURLConnection connection = null;
        try {
            // openConnection does not connect yet; request properties have to be set before the
            // output stream or the response code is asked for.
            connection = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (etag != null) {
                connection.setRequestProperty("If-None-Match", etag);
            }
            if (data != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // No request here sends files, so the builder gets none.
                OutputStream out = connection.getOutputStream();
                entityBuilder.createEntity(data, null).writeTo(out);
                out.close();
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, which is null when the server
            // sent no error body; the null check below then leaves content null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            Object content = null;
            // A 304 carries no body to parse.
            if (in != null && status != HttpURLConnection.HTTP_NOT_MODIFIED) {
                BasicHttpEntity entity = new BasicHttpEntity();
                entity.setContent(in);
                entity.setContentType(connection.getContentType());
                entity.setContentEncoding(connection.getContentEncoding());
                content = responseHandler.parse(entity);
            }
            // Result code 0 marks that a reply arrived whatever its status; a 304 still returns
            // its max-age and ETag although content stays null.
            return new HttpResult(status, 0, content, maxAge(connection.getHeaderField("Cache-Control")),
                    connection.getHeaderField("ETag"));
        } catch (IOException e) {
            // Any IOException from connecting, writing or reading the status ends here; status 0
            // and result code -1 tell the caller no reply was received.
            e.printStackTrace();
            return new HttpResult(0, -1, null, 0, null);
        } finally {
            if (connection != null) {
                // Runs on every path and after the handler's parse has returned, so the handler
                // must read the body inside parse; a stream kept for later would be cut off.
                connection.disconnect();
            }
        }
    }

    /**
     * The max-age directive of a Cache-Control value in milliseconds, 0 when there is none.
     */
    private static long maxAge(String cacheControl) {
        if (cacheControl != null) {
            // E.g. "public, max-age=60" splits into "public" and " max-age=60"; the trimmed second
            // matches and gives 60000 ms, and only the first max-age found counts.
            for (String directive : cacheControl.split(",")) {
                directive = directive.trim();
                if (directive.startsWith("max-age=")) {
                    return Long.parseLong(directive.substring("max-age=".length())) * 1000;
                }
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return "BaseRequest{url=" + url + ", headers=" + headers + "}";
    }
}
