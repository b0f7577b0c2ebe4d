/*
 * Keeps one lazily made SdkManager and, on every getInstance call, overwrites ContextHolder with
 * the given context's application context; init then copies the endpoint URLs, app key, signing
 * keys and version from SdkConfig into ClientConfig.
 */
package app.sdk;

import android.content.Context;

import app.net.ClientConfig;
import base.ContextHolder;

/**
 * Starts the SDK: holds the application context for static helpers and puts the config into
 * ClientConfig as it is given, decoding nothing.
 */
public class SdkManager {
    private static SdkManager instance;

    private SdkManager() {
    }

    public static synchronized SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager();
        }
        ContextHolder.set(context);
        return instance;
    }

    public void init(SdkConfig config) {
        ClientConfig.setBaseUrl(config.primaryUrl);
        ClientConfig.setFallbackUrl(config.secondaryUrl);
        ClientConfig.setAppKey(config.appKey);
        // The sign key goes first and the app secret second.
        ClientConfig.setSigningKeys(config.signKey, config.appSecret);
        ClientConfig.setAppVersion(config.version);
    }
}
