/*
 * Serves data through a cache-then-network policy and leaves cache decoding, response decoding and
 * the HTTP call to subclasses. load finds the cache entry and then does one of three things:
 * revalidates with the stored ETag, fetches fresh, or reuses the cached copy. isSuccess records
 * the last status in httpStatus for subclasses to read.
 */
package app.net;

import android.content.Context;

import com.google.protobuf.micro.MessageMicro;

import app.cache.CacheEntry;
import app.cache.CacheStore;
import app.http.HttpResult;

public abstract class CachedFetcher<D> {

    protected String url;
    protected Context appContext;
    protected int httpStatus;

    public CachedFetcher(Context ctx, String urlStr) {
        this.url = urlStr;
        if (ctx != null) {
            appContext = ctx.getApplicationContext();
        }
    }

    /**
     * The lookup key is the url field plus params, whatever urlPath is passed.
     */
    protected CacheEntry openCache(String urlPath, String... params) {
        return CacheStore.find(this.url, params);
    }

    public D load(String... params) {
        CacheEntry entry = openCache(url, params);
        D result;

        if (entry != null) {
            if (entry.isExpired()) {
                // For a stale entry, revalidation uses its ETag; on any non-200 answer the cached
                // value is still returned.
                HttpResult resp = fetchResponse(entry.getEtag(), this.url, params);
                if (!isSuccess(resp)) {
                    result = fromCache(entry, this.url, params);
                    // Not modified: keep the cached copy for the server's max age, or six hours by default
                    if (resp != null && resp.getStatusCode() == 304) {
                        // This casts the cached result, so the path requires D to be a
                        // MessageMicro.
                        entry.refresh((MessageMicro) result, resp.getMaxAge() == 0 ? 21600000L : resp.getMaxAge());
                    }
                } else {
                    result = fromResponse(resp, this.url, params);
                }
            } else {
                result = fromCache(entry, this.url, params);
                // A fresh entry that decodes to null is treated like a miss and refetched without
                // an ETag.
                if (result == null) {
                    HttpResult resp = fetchResponse(null, this.url, params);
                    result = isSuccess(resp) ? fromResponse(resp, this.url, params) : null;
                }
            }
        } else {
            HttpResult resp = fetchResponse(null, this.url, params);
            result = isSuccess(resp) ? fromResponse(resp, this.url, params) : null;
        }
        return result;
    }

    /**
     * httpStatus is set to one of three values: 0 when there is no response, the result code when
     * it is negative or the content is null, and otherwise the HTTP status. Only 200 counts as
     * success, so a 304 returns false.
     */
    protected boolean isSuccess(HttpResult resp) {
        if (resp == null) {
            httpStatus = 0;
            return false;
        } else if (resp.getResultCode() < 0 || resp.getContent() == null) {
            httpStatus = resp.getResultCode();
            return false;
        } else {
            httpStatus = resp.getStatusCode();
            return httpStatus == 200;
        }
    }

    protected abstract D fromCache(CacheEntry entry, String urlPath, String... params);

    protected abstract D fromResponse(HttpResult resp, String urlPath, String... params);

    protected abstract HttpResult fetchResponse(String etag, String urlPath, String... params);
}
