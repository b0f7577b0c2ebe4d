/*
 * Base for the parsers BaseRequest calls with the reply entity; GzipEntity lets a parser wrap a
 * gzip-encoded entity so that reads come out decompressed.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Turns a reply's body into the content of an HttpResult.
 */
public abstract class ResponseHandler<T> {

    /**
     * The last body text read while BaseRequest.keepRawResponse was set.
     */
    public String rawResponse;

    public abstract T parse(HttpEntity entity);

    /**
     * Reads a gzip-encoded body as the plain bytes; the length is unknown until it is read.
     */
    public static class GzipEntity extends HttpEntityWrapper {

        public GzipEntity(HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException {
            // Each call opens a new GZIPInputStream over the wrapped content; its constructor
            // reads the gzip header at once and throws IOException when the header is missing.
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            return -1;
        }
    }
}
