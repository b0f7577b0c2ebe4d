/*
 * Holds process-wide network settings, keys, tokens and session values in static fields. Setters
 * replace the values and getters read them back, with no validation. The only logic is
 * getBaseUrl's preference for a custom URL; ApiClient.createFull reads getDefaultType when it is
 * given no auth type.
 */
package app.net;

import android.text.TextUtils;

public class ClientConfig {
    /**
     * No setter here assigns it, so it stays null unless set from this package or a subclass; a
     * null default leaves ApiClient clients without an auth header.
     */
    protected static AuthType defaultType;
    protected static String customBaseUrl;
    public static String accessToken;
    public static String refreshToken;
    protected static String secretKey;
    public static String sessionId;
    public static String sessionSecret;
    protected static String baseUrl;
    protected static String appKey;
    protected static String fallbackUrl;
    protected static String deviceId;
    protected static String contentType;
    protected static String encodingType;
    protected static String packageName;
    protected static long chunkSize = 31457280;
    protected static String signingKey;
    public static String appVersion;
    public static boolean debugMode;
    public static String sdkName;

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    /**
     * An empty custom URL counts as unset: with customBaseUrl set to "" the configured baseUrl is
     * returned.
     */
    public static String getBaseUrl() {
        if (!TextUtils.isEmpty(customBaseUrl)) {
            return customBaseUrl;
        }
        return baseUrl;
    }

    public static AuthType getDefaultType() {
        return defaultType;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    /**
     * Stores both keys at once; only secretKey has a getter here.
     */
    public static void setSigningKeys(String signingKey, String secretKey) {
        ClientConfig.signingKey = signingKey;
        ClientConfig.secretKey = secretKey;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setCustomBaseUrl(String url) {
        customBaseUrl = url;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static void setFallbackUrl(String url) {
        fallbackUrl = url;
    }

    public static void setEncodingType(String type) {
        encodingType = type;
    }

    public static void setContentType(String type) {
        contentType = type;
    }

    public static void setChunkSize(long size) {
        chunkSize = size;
    }

    /**
     * Both tokens are replaced together, so passing null for one clears it.
     */
    public static void setTokens(String accessToken, String refreshToken) {
        ClientConfig.accessToken = accessToken;
        ClientConfig.refreshToken = refreshToken;
    }

    public static void setSession(String sessionId, String sessionSecret) {
        ClientConfig.sessionId = sessionId;
        ClientConfig.sessionSecret = sessionSecret;
    }

    /**
     * Selects the identity header that ApiClient.createFull adds: TOKEN uses the compressed token
     * payload, BASE_IF the basic one.
     */
    public enum AuthType {
        TOKEN,
        BASE_IF
    }
}
