/*
 * Exercises ApiClient end to end against a one-connection socket server on loopback, then checks
 * the two auth payload builders and the three body builders directly. Each request is answered on
 * a second thread while the client blocks. The server records header names and values as sent, and
 * the auth headers are looked up under the names TOKEN and BASIC. Payloads are compared by key
 * order and by values joined with "|".
 */
package app.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.encoding.Compressor;
import app.http.HttpResult;
import app.http.RequestData;
import common.DeviceInfo;
import common.UserSession;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static final String TOKEN = "WC1Qb3dlci1CeQ==";
    private static final String BASIC = "QmFzaWMtSW5mbw==";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServerSocket server;
    private final Map<String, String> seen = new HashMap<>();
    private String body;

    /** A raw socket server: the JDK's HttpServer answers 400 to the "=" in the auth header names. */
    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; the five-second accept timeout makes a request that never
        // arrives fail the test rather than hang it.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        // "aid" is what the payloads must show as "ad" or "adid" when no advertising id is stored.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        // The session store outlives a test: start with no user, token or advertising ids.
        for (String key : new String[]{"userid", "token", "gaid", "stored_gaid"}) {
            UserSession.getInstance(ctx).putString(key, "");
        }
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // extraHeaders is static, so entries set in payloadRules would otherwise leak into later
        // tests.
        ApiClient.extraHeaders.clear();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    /** Answers one request, recording its headers and body; replies {"ok":"yes"}, gzipped on /gz. */
    private Void answer() throws Exception {
        try (Socket socket = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
            // Only a POST to /gz gets a gzipped reply, which the client must inflate before
            // parsing.
            boolean gzip = in.readLine().startsWith("POST /gz ");
            seen.clear();
            for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                // Splits at the first colon, so a header value that itself contains colons is kept
                // whole.
                seen.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1).trim());
            }
            // Reads Content-Length characters, which equals bytes only for the ASCII bodies these
            // tests send; the loop repeats reads until that many arrive.
            char[] chars = new char[Integer.parseInt(seen.get("Content-Length"))];
            for (int n = 0; n < chars.length; n += in.read(chars, n, chars.length - n)) {
            }
            body = new String(chars);
            byte[] reply = "{\"ok\":\"yes\"}".getBytes(UTF_8);
            if (gzip) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(reply);
                }
                reply = zipped.toByteArray();
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + reply.length
                    + (gzip ? "\r\nContent-Encoding: gzip" : "") + "\r\n\r\n").getBytes(UTF_8));
            out.write(reply);
        }
        return null;
    }

    /** Posts {"q":"1"} and returns the parsed reply's "ok". */
    private String send(ApiClient client) throws Exception {
        // The client call blocks, so the server side runs as a FutureTask; get with a timeout
        // rethrows anything that failed inside answer.
        FutureTask<Void> answering = new FutureTask<>(this::answer);
        new Thread(answering).start();
        RequestData data = new RequestData(null);
        data.put("q", "1");
        HttpResult result = client.send(data, null);
        answering.get(5, TimeUnit.SECONDS);
        assertEquals(200, result.getStatusCode());
        assertEquals("{\"q\":\"1\"}", body);
        return ((JSONObject) result.getContent()).getString("ok");
    }

    private static JSONObject token(String payload) throws Exception {
        // Base64-decodes the header value and passes it through Compressor.compress with -15
        // before parsing; the assertions depend on this yielding the payload JSON.
        return new JSONObject(Compressor.compress(new String(Base64.decode(payload, 0), UTF_8), -15));
    }

    private static JSONObject basic(String payload) throws Exception {
        return new JSONObject(new String(Base64.decode(payload, 0), UTF_8));
    }

    private static String keys(JSONObject object) {
        // names() keeps insertion order here, so the string shows the order in which the builder
        // wrote the keys, e.g. "[sv,de,ud]".
        return object.names().toString().replace("\"", "");
    }

    /** The values of the keys, each followed by "|". */
    private static String values(JSONObject object, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            // A missing key would print "null", so an empty slot between bars, as in "aid||x|", is
            // a key present with an empty string.
            out.append(object.opt(key)).append('|');
        }
        return out.toString();
    }

    private static String text(HttpEntity entity) throws Exception {
        return EntityUtils.toString(entity, "UTF-8");
    }

    @Test
    public void tokenRequestWithGzipReply() throws Exception {
        assertEquals("yes", send(ApiClient.createTokenClient(ctx, url("/gz"))));
        assertNull(seen.get(BASIC));
        // With no user id stored, the token payload has sixteen fixed keys and no userid, hb or
        // br.
        assertEquals("[sv,de,ud,hl,cn,cv,ad,gd,nt,it,hf,iv,sm,zt,rs,ss]", keys(token(seen.get(TOKEN))));
        assertEquals("application/json", seen.get("Content-Type"));
    }

    @Test
    public void basicRequestAndNoDefaultAuth() throws Exception {
        assertEquals("yes", send(ApiClient.createWithAuth(ctx, url("/"), ClientConfig.AuthType.BASE_IF)));
        assertNull(seen.get(TOKEN));
        assertEquals(DeviceInfo.getDeviceId(ctx), basic(seen.get(BASIC)).get("uid"));

        // No auth type and no default type: no auth header at all.
        send(ApiClient.createFull(ctx, url("/"), null, false, "brf", null));
        assertNull(seen.get(TOKEN));
        assertNull(seen.get(BASIC));
    }

    @Test
    public void payloadRules() throws Exception {
        // An extra header whose key matches a built-in field ("nt") replaces that field's value in
        // place; a new one ("ex") is appended after the fixed keys.
        ApiClient.extraHeaders.put("nt", "x");
        ApiClient.extraHeaders.put("ex", "e");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ex", "p");
        params.put("pp", "1");
        UserSession.getInstance(ctx).putString("userid", "u7");
        // Params are applied after the extra headers, so the params' ex=p wins over the header's
        // ex=e, and pp follows it.
        JSONObject payload = token(ApiClient.buildTokenPayload(ctx, true, "ref", params));
        // A stored user id adds userid, hb and br between zt and rs.
        assertEquals("[sv,de,ud,hl,cn,cv,ad,gd,nt,it,hf,iv,sm,zt,userid,hb,br,rs,ss,ex,pp]", keys(payload));
        assertEquals("x|p|1|u7|true|ref|aid|", values(payload, "nt", "ex", "pp", "userid", "hb", "br", "ad"));
        payload = token(ApiClient.buildTokenPayload(ctx, true, "brf", null));
        // With "brf" and no params, hb is false and br is empty even though the flag is still
        // true, and ex falls back to the extra header's e.
        assertEquals("false||e|", values(payload, "hb", "br", "ex"));
        payload = basic(ApiClient.buildBasicPayload(ctx, params));
        // The basic payload takes the same extra headers and params: nt=x comes from the header
        // and ex=p from the params; gaid is empty because none is stored.
        assertEquals("aid||x|p|", values(payload, "adid", "gaid", "nt", "ex"));

        // With an advertising id, "ad"/"adid" are empty.
        UserSession.getInstance(ctx).putString("gaid", "g1");
        payload = token(ApiClient.buildTokenPayload(ctx, false, "brf", null));
        assertEquals("|g1|", values(payload, "ad", "gd"));
        payload = basic(ApiClient.buildBasicPayload(ctx, null));
        assertEquals("|g1|", values(payload, "adid", "gaid"));
    }

    @Test
    public void bodyBuilders() throws Exception {
        RequestData data = new RequestData(null);
        data.put("a", "x y");
        data.put("b", "&");
        assertEquals("{\"a\":\"x y\",\"b\":\"&\"}", text(new PlainBodyBuilder().createEntity(data, null)));
        // Form encoding writes a space as + and & as %26; the encrypted builder writes nothing
        // when the data has no "data" entry.
        assertEquals("a=x+y&b=%26", text(new FormBodyBuilder().createEntity(data, null)));
        assertEquals("", text(new EncryptedBodyBuilder().createEntity(data, null)));

        data.put("data", new JSONObject(Map.of("k", "\u4e2d")));
        // Only the "data" object is encoded, and the non-ASCII character comes back as a
        // backslash-u escape in its JSON.
        assertEquals("{\"k\":\"\\u4e2d\"}",
                Compressor.compress(text(new EncryptedBodyBuilder().createEntity(data, null)), -15));
    }
}
