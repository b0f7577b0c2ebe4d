/*
 * Checks how CachedFetcher chooses between cache and network, using a local HttpServer whose
 * status, Cache-Control and hit count the tests control. Every reply carries ETag e2 and the body
 * {"v":"new"}. The Fetcher subclass returns cached messages as the very objects stored, so
 * assertSame tells a cache hit from a fresh parse.
 */
package app.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.micro.MessageMicro;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.cache.CacheEntry;
import app.cache.CacheStore;
import app.http.BaseRequest;
import app.http.HttpResult;

public class CachedFetcherTest {

    static class Msg extends MessageMicro {
        final String v;

        Msg(String v) {
            this.v = v;
        }
    }

    /** Reads the reply's "v" and stores it for the reply's max age. */
    static class Fetcher extends CachedFetcher<Msg> {
        Fetcher(String url) {
            super(null, url);
        }

        protected Msg fromCache(CacheEntry entry, String urlPath, String... params) {
            return (Msg) entry.getMessage();
        }

        protected Msg fromResponse(HttpResult resp, String urlPath, String... params) {
            Msg msg = new Msg(((JSONObject) resp.getContent()).optString("v"));
            // Stored under the request's path and params, with the reply's ETag and max age.
            CacheStore.put(urlPath, params, msg, resp.getEtag(), resp.getMaxAge());
            return msg;
        }

        protected HttpResult fetchResponse(String etag, String urlPath, String... params) {
            BaseRequest request = new BaseRequest(urlPath);
            request.setResponseHandler(new JsonResponseParser());
            // The etag is passed on so that a cached entry's tag goes out as If-None-Match.
            return request.send(null, etag);
        }
    }

    private HttpServer server;
    private String url;
    private int hits;
    private String ifNoneMatch;
    private int status = 200;
    private String cacheControl = "";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits++;
            ifNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
            ex.getResponseHeaders().set("ETag", "e2");
            ex.getResponseHeaders().set("Cache-Control", cacheControl);
            byte[] out = "{\"v\":\"new\"}".getBytes(UTF_8);
            // -1 tells HttpServer that no body follows, which a 304 must not have.
            ex.sendResponseHeaders(status, status == 304 ? -1 : out.length);
            if (status != 304) {
                ex.getResponseBody().write(out);
            }
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void noneCachedIsFetchedAndStoredThenServedFresh() {
        cacheControl = "public, max-age=60";
        Fetcher fetcher = new Fetcher(url);
        Msg fetched = fetcher.load("p");
        assertEquals("new", fetched.v);
        // Nothing was cached yet, so no If-None-Match was sent.
        assertNull(ifNoneMatch);
        CacheEntry entry = CacheStore.find(url, "p");
        assertEquals("e2", entry.getEtag());
        assertFalse(entry.isExpired());

        assertSame(fetched, fetcher.load("p"));
        // The second load is answered from the fresh entry without a request, so there is one hit.
        assertEquals(1, hits);
    }

    @Test
    public void expiredEntryIsRevalidated() throws Exception {
        Msg old = new Msg("old");
        String[] params = {"q"};
        Fetcher fetcher = new Fetcher(url);

        // 304 without max-age: kept for six hours.
        status = 304;
        // A max age of 0 makes the entry expired at once, forcing a revalidation with its tag e1.
        CacheStore.put(url, params, old, "e1", 0);
        assertSame(old, fetcher.load(params));
        assertEquals("e1", ifNoneMatch);
        assertFalse(CacheStore.find(url, params).isExpired());

        // 304 with max-age=1: kept for one second.
        cacheControl = "max-age=1";
        CacheStore.put(url, params, old, "e1", 0);
        assertSame(old, fetcher.load(params));
        CacheEntry entry = CacheStore.find(url, params);
        assertFalse(entry.isExpired());
        Thread.sleep(1100);
        assertTrue(entry.isExpired());

        // 200: the reply replaces the entry.
        status = 200;
        assertEquals("new", fetcher.load(params).v);
        // A 304 keeps the cached tag, so the request still sends e1 even though the server
        // answered e2; the hits are two 304s plus this 200.
        assertEquals("e1", ifNoneMatch);
        assertEquals("e2", CacheStore.find(url, params).getEtag());
        assertEquals(3, hits);

        // No response at all: the cached copy is served as it is.
        Fetcher silent = new Fetcher(url) {
            protected HttpResult fetchResponse(String etag, String urlPath, String... params) {
                return null;
            }
        };
        // The entry is expired again, yet with no response the old entry is returned unchanged.
        CacheStore.put(url, params, old, "e1", 0);
        assertSame(old, silent.load(params));
    }
}
