/*
 * Builds JSON HTTP clients that carry an identity header holding an encoded snapshot of the
 * device, the app and the user session. createTokenClient and createWithAuth both lead into
 * createFull, which sets up the JSON body, the parser and gzip, then picks one of two payload
 * builders by auth type. Both builders gather fields into a JSONObject, merge the shared
 * extraHeaders map and then the caller's params, and encode the result; the token form is also
 * compressed first. Any failure while building yields the string "null" as the header value
 * instead of an exception.
 */
package app.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.attribution.InstallReferrerPrefs;
import app.channel.ChannelInfo;
import app.encoding.Compressor;
import app.encoding.Encoder;
import app.http.BaseRequest;
import common.Codec;
import common.DeviceInfo;
import common.UserSession;

public class ApiClient extends BaseRequest {

    /**
     * Shared across the process and copied into every payload; it is a concurrent map, so other
     * threads may change it while requests are built. It is merged after the built-in fields, so
     * an entry with a matching key such as sv replaces that field.
     */
    public static ConcurrentHashMap<String, String> extraHeaders = new ConcurrentHashMap<String, String>();

    protected ApiClient(String url) {
        super(url);
    }

    private static void addExtraHeaders(JSONObject object) {
        if (extraHeaders != null && extraHeaders.size() > 0) {
            // Viewed as AbstractMap so keySet() returns a plain Set
            Set<String> keys = ((AbstractMap<String, String>) extraHeaders).keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    object.put(key, extraHeaders.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Derives the zt field as the time zone offset plus 16, times 3.14; for an offset of 2 that
     * gives 18 × 3.14 = 56.52.
     */
    public static double computeTimeOffset(Context context) {
        double base = DeviceInfo.getTimeZoneOffset() + 16.0F;
        return base * 3.14;
    }

    public static ApiClient createTokenClient(Context context, String path) {
        return createWithAuth(context, path, ClientConfig.AuthType.TOKEN);
    }

    /**
     * Always passes browsable false, so token payloads built this way never contain hb or br.
     */
    public static ApiClient createWithAuth(Context context, String path, ClientConfig.AuthType authType) {
        return createFull(context, path, authType, false, "brf", null);
    }

    public static ApiClient createFull(Context context, String path, ClientConfig.AuthType authType, boolean browsable, String browseRef, Map<String, String> params) {
        ApiClient client = new ApiClient(path);
        // This is a static flag, so it turns off raw-response capture in JsonResponseParser for
        // every request, not only this one.
        BaseRequest.keepRawResponse = false;
        client.setEntityBuilder(new PlainBodyBuilder());
        client.setResponseHandler(new JsonResponseParser());
        client.setContentType("application/json");
        client.setAccept("application/json");
        client.setAcceptEncoding("gzip");
        // If both the argument and ClientConfig's default are null, neither branch below matches
        // and the client is sent with no auth header.
        if (authType == null) {
            authType = ClientConfig.getDefaultType();
        }
        if (authType == ClientConfig.AuthType.TOKEN) {
            // The header name is kept encoded and decoded at call time; the value is the
            // compressed token payload.
            client.addHeader(Encoder.decode("WC1Qb3dlci1CeQ==", "utf8"), buildTokenPayload(context, browsable, browseRef, params));
        } else if (authType == ClientConfig.AuthType.BASE_IF) {
            client.addHeader(Encoder.decode("QmFzaWMtSW5mbw==", "utf8"), buildBasicPayload(context, params));
        }
        return client;
    }

    public static long getSessionTimestamp(Context context) {
        return UserSession.getInstance(context).getInstallTime();
    }

    public static String getSessionToken(Context context) {
        return UserSession.getInstance(context).getDeviceToken();
    }

    /**
     * Reads the DeviceInfo and UserSession values on every call, so each client gets a fresh
     * snapshot; a throw from any of them ends in the payload "null".
     */
    public static String buildTokenPayload(Context context, boolean browsable, String browseRef, Map<String, String> params) {
        String payload;
        try {
            String gaid = DeviceInfo.getAdvertisingId(context);
            JSONObject object = new JSONObject();
            String deviceId = DeviceInfo.getDeviceId(context);
            object.put("sv", Build.VERSION.SDK_INT);
            object.put("de", Build.MODEL);
            object.put("ud", deviceId);
            object.put("hl", Locale.getDefault().toString());
            object.put("cn", ChannelInfo.getChannel(context));
            object.put("cv", DeviceInfo.getVersionCode(context));
            // The Android ID is sent only as a fallback: when the advertising ID is non-empty, ad
            // is an empty string.
            object.put("ad", TextUtils.isEmpty(gaid) ? DeviceInfo.getAndroidId(context) : "");
            object.put("gd", gaid);
            object.put("nt", DeviceInfo.getNetworkType(context));
            object.put("it", getSessionTimestamp(context));
            object.put("hf", Codec.hasFlag(context) ? 1 : 0);
            object.put("iv", UserSession.getInstance(context).getInstallVersion());
            object.put("sm", DeviceInfo.getSimState(context));
            object.put("zt", computeTimeOffset(context));

            // userid and token appear only when non-empty, whereas rs and ss below are always
            // present and default to an empty string.
            String userId = UserSession.getInstance(context).getUserId();
            if (!TextUtils.isEmpty(userId)) object.put("userid", userId);

            String token = UserSession.getInstance(context).getToken();
            if (!TextUtils.isEmpty(token)) object.put("token", token);

            // With browseRef "brf", hb is false and br is empty; any other value, say "home",
            // gives hb true and br "home".
            if (browsable) {
                object.put("hb", !"brf".equals(browseRef));
                String src = "brf".equals(browseRef) ? "" : browseRef;
                object.put("br", src);
            }
            String installSource = InstallReferrerPrefs.getInstallSource(context);
            if (!TextUtils.isEmpty(installSource)) {
                object.put("rs", installSource);
            } else {
                object.put("rs", "");
            }

            String sessionToken = getSessionToken(context);
            if (!TextUtils.isEmpty(sessionToken)) {
                object.put("ss", sessionToken);
            } else {
                object.put("ss", "");
            }

            // params are merged after extraHeaders, so a key present in both takes the params
            // value.
            addExtraHeaders(object);
            putExtraParams(object, params);
            // The serialised JSON goes through Codec.encode, is compressed with argument 15,
            // turned into platform-default bytes and finally encoded by Encoder.
            payload = Encoder.encode(Compressor.compress(Codec.encode(object.toString()), 15).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            payload = "null";
        }
        return payload;
    }

    /**
     * Builds the lighter payload, with longer field names and no timestamp, flag or referrer
     * fields; it is encoded without Codec or compression.
     */
    public static String buildBasicPayload(Context context, Map<String, String> params) {
        String payload;
        try {
            String[] adIds = Codec.getStoredIds(context);
            String gaid;
            // A stored ID from Codec takes precedence; the advertising ID is queried only when
            // slot 0 is empty.
            if (TextUtils.isEmpty(adIds[0])) {
                gaid = DeviceInfo.getAdvertisingId(context);
            } else {
                gaid = adIds[0];
            }
            JSONObject object = new JSONObject();
            String deviceId = DeviceInfo.getDeviceId(context);
            object.put("svc", Build.VERSION.SDK_INT);
            object.put("cvc", DeviceInfo.getVersionCode(context));
            object.put("device", Build.MODEL);
            object.put("uid", deviceId);
            object.put("chan", ChannelInfo.getChannel(context));
            object.put("adid", TextUtils.isEmpty(gaid) ? DeviceInfo.getAndroidId(context) : "");
            object.put("gaid", gaid);
            object.put("network", DeviceInfo.getNetworkType(context));
            object.put("lang", Locale.getDefault().toString());

            String userId = UserSession.getInstance(context).getUserId();
            if (!TextUtils.isEmpty(userId)) object.put("userid", userId);

            String token = UserSession.getInstance(context).getToken();
            if (!TextUtils.isEmpty(token)) object.put("token", token);

            addExtraHeaders(object);
            putExtraParams(object, params);
            payload = Encoder.encode(object.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            payload = "null";
        }
        return payload;
    }

    /**
     * Same merge as addExtraHeaders, but for per-call params; a key already in the object is
     * overwritten, and a failing put is logged and skipped.
     */
    private static void putExtraParams(JSONObject object, Map<String, String> params) {
        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    object.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
