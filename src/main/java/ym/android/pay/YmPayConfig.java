/*
 * Collects pay settings through chained setters. The log fields are package-visible so YmPay.setup
 * reads them directly, while the key and the analytics listener go through getters.
 */
package ym.android.pay;

import payanalytics.AnalyticsListener;

/**
 * Settings for the pay module; they take effect when passed to YmPay.setup.
 */
public class YmPayConfig {
    /**
     * Left unset, the tag is null and logging stays off.
     */
    String debugLogTag;
    boolean debugLogEnable;
    private String publicKey;
    private AnalyticsListener sendAnalyticsListener;

    public YmPayConfig setDebugLogTag(String debugLogTag) {
        this.debugLogTag = debugLogTag;
        return this;
    }

    public YmPayConfig setDebugLogEnable(boolean debugLogEnable) {
        this.debugLogEnable = debugLogEnable;
        return this;
    }

    /**
     * The app's base64 RSA public key from Play Console; purchases are checked against it.
     */
    public YmPayConfig setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot end a chain; call it as its own
     * statement.
     */
    public void setSendAnalyticsListener(AnalyticsListener sendAnalyticsListener) {
        this.sendAnalyticsListener = sendAnalyticsListener;
    }

    public String GetPublicKey() {
        return publicKey;
    }

    public AnalyticsListener getSendAnalyticsListener() {
        return sendAnalyticsListener;
    }
}
