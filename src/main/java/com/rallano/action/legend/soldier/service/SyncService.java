/*
 * Runs a periodic sync: it sends an online report at most once per ten minutes and a session
 * report on every call, then asks the analytics helper to send reach analytics. performSync is the
 * shared entry point. This IntentService calls it on its worker thread, and SyncServiceJbS calls
 * it from onStartJob. The throttle timestamp is kept in the private "cash" preferences.
 */
package com.rallano.action.legend.soldier.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rallano.action.legend.soldier.analytics.AnalyticsHelper;

import logging.OnlineLogger;

import common.DeviceInfo;

public class SyncService extends IntentService {
    public SyncService() {
        super("SyncService");
    }

    /**
     * The timestamp is written before the device-info load starts, so a slow or failed load still
     * starts a new ten-minute window.
     */
    public static void logOnlineTimeIfDue(final Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("cash", Context.MODE_PRIVATE);
        long lastTime = sp.getLong("ONLINE_LOG_LAST_TIME", 0L);
        // 10 * 60 * 1000 = 600,000 ms. A missing key reads as 0, so the first call passes. A call
        // nine minutes after the last stamp skips the online report but still reaches
        // reportSession.
        if (System.currentTimeMillis() - lastTime > 10 * 60 * 1000L) {
            sp.edit().putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis()).apply();
            DeviceInfo.loadAsync(ctx, new DeviceInfo.Callback() {
                @Override
                public void onComplete() {
                    // reportOnline runs only after DeviceInfo finishes loading, inside its
                    // callback.
                    OnlineLogger.reportOnline(ctx);
                }
            });
        }
        OnlineLogger.reportSession(ctx, null);
    }

    public static void performSync(Context ctx) {
        logOnlineTimeIfDue(ctx);
        AnalyticsHelper.getInstance(ctx.getApplicationContext()).sendReachAnalytics();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        performSync(this);
    }
}
