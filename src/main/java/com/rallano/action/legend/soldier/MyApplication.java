/*
 * Sets up process-wide services when the app starts. attachBaseContext installs multidex; onCreate
 * then publishes the static instance, starts Firebase, records the install time, runs the
 * third-party SDK initializer, starts background sync, creates the analytics singletons, registers
 * with EventBus, sets up notifications and sends an "active_android" event. UnityPlayerActivity's
 * static session helpers read the published instance.
 */
package com.rallano.action.legend.soldier;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.google.firebase.FirebaseApp;
import com.rallano.action.legend.soldier.analytics.AnalyticsHelper;
import com.rallano.action.legend.soldier.analytics.FirebaseAnalyticsHelper;
import com.rallano.action.legend.soldier.notification.UserNotificationManager;
import com.rallano.action.legend.soldier.service.SyncService;
import com.rallano.action.legend.soldier.service.SyncServiceJbS;
import com.rallano.action.legend.soldier.util.Utility;

import app.events.SdkInitializer;

import androidx.multidex.MultiDex;

import message.BusEventOne;

import notice.BusEventTwo;

import de.greenrobot.event.EventBus;

public class MyApplication extends Application {
    public static MyApplication instance;
    private Handler handler = new Handler();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so secondary dex files are loaded before any
        // initialization code needs their classes.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first. Android creates the Application before any activity, so UnityPlayerActivity
        // can read MyApplication.instance even from its attachBaseContext.
        instance = this;
        FirebaseApp.initializeApp(this);
        Utility.recordInstallTime();
        initThirdPartySdk();

        startSyncService();

        AnalyticsHelper.getInstance(this);
        // Makes this object receive BusEventOne and BusEventTwo through the onEventMainThread
        // methods below. Both methods are empty, so delivered events cause no action.
        EventBus.getDefault().register(this);

        UserNotificationManager.init(this);

        FirebaseAnalyticsHelper.getInstance(this);
        FirebaseAnalyticsHelper.sendEvent("active_android","");

    }

    private void initThirdPartySdk() {
        SdkInitializer init = new SdkInitializer(this);
        init.initialize();
    }

    private void startSyncService() {
        // On API 26 and up the sync is scheduled through SyncServiceJbS because the platform
        // limits starting background services. Older versions start SyncService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SyncServiceJbS.scheduleSync(this);
        }else{
            Intent intent = new Intent(this, SyncService.class);
            startService(intent);
        }

    }

    public void onEventMainThread(BusEventOne event) {

    }
    public void onEventMainThread(BusEventTwo event) {

    }

}
