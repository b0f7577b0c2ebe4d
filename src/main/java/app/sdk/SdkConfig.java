/*
 * A mutable bag of SDK settings filled by chained setters that each return this, and read field by
 * field by SdkManager in the same package, since the fields are package-private. Endpoints are set
 * as URL and key pairs, so setting an endpoint replaces its URL and key together. setCallback
 * returns void, so it has to end a chain or stand alone.
 */
package app.sdk;

import java.util.HashMap;
import java.util.Map;

import app.callback.SdkCallback;

/**
 * The SDK's settings, chained by SdkInitializer and handed to SdkManager.init.
 */
public class SdkConfig {
    String sdaUrl;
    String marketUrl;
    String businessUrl;
    /**
     * Stored exactly as given; no unit or range is checked here.
     */
    long maxCacheSize;
    String appKey;
    String appSecret;
    String signKey;
    String encryptKey;
    String accessKey;
    /**
     * Extras build up across putExtra calls in this one map made with the config; a repeated key
     * keeps its last value.
     */
    final Map<String, String> extras = new HashMap<>();
    String primaryUrl;
    String primaryKey;
    String secondaryUrl;
    String secondaryKey;
    String version;
    String adjustToken;
    /**
     * Null until setCallback is called.
     */
    SdkCallback callback;

    public SdkConfig setSdaUrl(String url) {
        sdaUrl = url;
        return this;
    }

    public SdkConfig setMarketUrl(String url) {
        marketUrl = url;
        return this;
    }

    public SdkConfig setBusinessUrl(String url) {
        businessUrl = url;
        return this;
    }

    public SdkConfig setMaxCacheSize(long size) {
        maxCacheSize = size;
        return this;
    }

    public SdkConfig setAppKey(String key) {
        appKey = key;
        return this;
    }

    public SdkConfig setAppSecret(String secret) {
        appSecret = secret;
        return this;
    }

    public SdkConfig setSignKey(String key) {
        signKey = key;
        return this;
    }

    public SdkConfig setEncryptKey(String key) {
        encryptKey = key;
        return this;
    }

    public SdkConfig setAccessKey(String key) {
        accessKey = key;
        return this;
    }

    public SdkConfig putExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    public SdkConfig setPrimaryEndpoint(String url, String key) {
        primaryUrl = url;
        primaryKey = key;
        return this;
    }

    public SdkConfig setSecondaryEndpoint(String url, String key) {
        secondaryUrl = url;
        secondaryKey = key;
        return this;
    }

    public SdkConfig setVersion(String version) {
        this.version = version;
        return this;
    }

    public SdkConfig setAdjustToken(String token) {
        adjustToken = token;
        return this;
    }

    public void setCallback(SdkCallback callback) {
        this.callback = callback;
    }
}
