/*
 * Keeps one eagerly created instance whose configuration stays null until setup, and pushes the
 * config's log tag and switch into PayLog.
 */
package ym.android.pay;

import common.PayLog;

/**
 * Holds the one pay configuration of the process.
 */
public class YmPay {
    private static final YmPay instance = new YmPay();
    private YmPayConfig baseConfig;

    public static YmPay getInstance() {
        return instance;
    }

    /**
     * Replaces the configuration and applies its log settings to PayLog.
     */
    public void setup(YmPayConfig config) {
        // A later setup call replaces the whole configuration, including the key and the listener.
        baseConfig = config;
        PayLog.tag = config.debugLogTag;
        PayLog.enabled = config.debugLogEnable;
    }

    public YmPayConfig getBaseConfig() {
        return baseConfig;
    }
}
