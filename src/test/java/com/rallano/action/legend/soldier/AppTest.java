/*
 * Runs the app under Robolectric and checks what its start, its game screen and its static entry
 * points do, mostly by reading log messages. Firebase calls appear under "FirebaseAnalytics",
 * messages to Unity under "Unity", and the messaging service under "Android_Notification". Static
 * state such as the stored language, the user id and the once-per-process login flag outlives a
 * single test, so resetLanguage and the reflection in the screen test put parts of it back. Many
 * entry points post work to the main thread; logs() and the explicit idle() calls run that work
 * before anything is checked.
 */
package com.rallano.action.legend.soldier;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.messaging.RemoteMessage;
import com.rallano.action.legend.soldier.analytics.FirebaseAnalyticsHelper;
import com.rallano.action.legend.soldier.notification.MyFirebaseMessagingService;
import com.rallano.action.legend.soldier.notification.NotificationUtil;
import com.rallano.action.legend.soldier.notification.UserNotificationManager;
import com.rallano.action.legend.soldier.service.SyncService;
import com.rallano.action.legend.soldier.service.SyncServiceJbS;
import com.rallano.action.legend.soldier.util.Utility;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.net.ClientConfig;
import common.UserSession;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** The messages logged under a tag, e.g. what reached Unity under "Unity". */
    public static List<String> logs(String tag) {
        // Idling the main looper first makes messages from posted tasks visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /**
     * Counts messages that contain the text anywhere. That is why "logEvent login " keeps its
     * trailing space: without it, "logEvent login_log" would also count.
     */
    static long count(String tag, String text) {
        return logs(tag).stream().filter(m -> m.contains(text)).count();
    }

    /**
     * Runs after each test. It clears the stored language and restores the US default locale, so a
     * language chosen in one test does not localise a screen opened by the next.
     */
    @After
    public void resetLanguage() {
        UnityPlayerActivity.setLanguage("");
        Locale.setDefault(Locale.US);
    }

    @Test
    public void appStartRecordsInstallConfiguresSdkSchedulesSyncAndReportsActive() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // The install time was recorded during start-up, and calling recordInstallTime again
        // leaves it unchanged.
        long installTime = Utility.getInstallTime();
        assertTrue(installTime > 0);
        Utility.recordInstallTime();
        assertEquals(installTime, Utility.getInstallTime());
        // The network client's base URL comes from the app resource named api_market_url.
        assertEquals(Utility.getUrl(app, "api_market_url"), ClientConfig.getBaseUrl());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Start-up schedules a job; only its id is checked.
        assertEquals(8888, jobs.getAllPendingJobs().get(0).getId());
        assertTrue(EventBus.getDefault().isRegistered(app));
        assertEquals(1, count("FirebaseAnalytics", "logEvent active_android"));
    }

    @Test
    public void syncReportsOnlineAtMostOnceInTenMinutes() throws Exception {
        // Two syncs run in quick succession: one through the job service's onStartJob, one direct.
        Robolectric.buildService(SyncServiceJbS.class).create().get().onStartJob(null);
        SyncService.performSync(RuntimeEnvironment.getApplication());
        // Sync logs from another thread. The loop polls every 100 ms for up to 5 s until the first
        // online event appears, then waits 200 ms more so a second one would have time to show.
        for (int i = 0; i < 50 && count("FirebaseAnalytics", "logEvent online") == 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        // The two syncs give one online event but two session and two reach events.
        assertEquals(1, count("FirebaseAnalytics", "logEvent online"));
        assertEquals(2, count("FirebaseAnalytics", "logEvent session"));
        assertEquals(2, count("FirebaseAnalytics", "logEvent reach"));
    }

    @Test
    public void gameScreenHoldsUnityViewAndSplashAndForwardsLifecycle() throws Exception {
        // isSentLogin is a static flag that survives earlier tests in the process. Setting it back
        // to false lets this screen send its login events again.
        Field sent = BaseLoginActivity.class.getDeclaredField("isSentLogin");
        sent.setAccessible(true);
        sent.set(null, false);
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        ViewGroup layout = activity.findViewById(R.id.unity_player_layout);
        assertTrue(layout.getChildAt(0) instanceof UnityPlayer);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        assertEquals(1, count("FirebaseAnalytics", "logEvent login_android"));
        // A touch on the screen is passed on to Unity, which logs it as injectEvent.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        controller.pause();
        assertTrue(logs("Unity").containsAll(List.of("resume", "pause")));
        assertEquals(1, count("Unity", "injectEvent"));
        // Pausing stored the play time in the player-prefs file named after the package.
        assertTrue(activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", 0).getLong("last_play_time", 0) > 0);
        // login is logged once per process, however many screens open
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(1, count("FirebaseAnalytics", "logEvent login_log"));
        assertEquals(1, count("FirebaseAnalytics", "logEvent login "));
    }

    @Test
    public void languageIsStoredAndMappedOnTheNextScreen() {
        // Each pair is the stored code and the language tag the next screen's configuration gets;
        // a code with no mapping, such as fr, passes through.
        String[][] cases = {{"jp", "ja"}, {"kr", "ko"}, {"vn", "vi"}, {"tw", "zh-TW"}, {"fr", "fr"}};
        for (String[] c : cases) {
            UnityPlayerActivity.setLanguage(c[0]);
            assertEquals(c[0], UnityPlayerActivity.getLanguage());
            // The mapping is applied when a screen is created, so each case opens a new one.
            UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            assertEquals(c[1], activity.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        }
    }

    @Test
    public void splashHidesAndShowsAndVibrationRuns() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Hiding is posted to the main thread and needs idle() before the check; showSplashView
        // takes effect without it.
        UnityPlayerActivity.hideAndroidSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        activity.showSplashView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        // Vibration is posted too; the shadow vibrator records the 120 ms.
        UnityPlayerActivity.vibrate(120);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void appEventsReachFirebase() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // With only a name, the event is logged with null parameters.
        UnityPlayerActivity.logEvent("level_up");
        // Both the value and the JSON's keys show up among the logged parameters, as value=2.5 and
        // item=sword.
        UnityPlayerActivity.logEvent("spend", "2.5", "{\"item\":\"sword\"}");
        // Logged as a purchase event with the value, USD currency and the JSON's sku.
        UnityPlayerActivity.purchaseSuccess("4.99", "{\"sku\":\"gems\"}");
        assertEquals(1, count("FirebaseAnalytics", "logEvent level_up null"));
        assertEquals(1, count("FirebaseAnalytics", "item=sword"));
        assertEquals(1, count("FirebaseAnalytics", "value=2.5"));
        String purchase = logs("FirebaseAnalytics").stream().filter(m -> m.startsWith("logEvent purchase ")).findFirst().get();
        assertTrue(purchase.contains("value=4.99") && purchase.contains("currency=USD") && purchase.contains("sku=gems"));
    }

    @Test
    public void firebaseEventsFollowTheValueRuleAndCarryTheUserId() {
        // Saving the user id also sets it as the Firebase user id.
        UnityPlayerActivity.saveUserId("u42");
        // A positive value gets currency=USD added, and the other JSON keys are kept as
        // parameters.
        FirebaseAnalyticsHelper.sendEvent("score", "{\"value\":4.99,\"mode\":1}");
        FirebaseAnalyticsHelper.sendEvent("in_app_purchase_gems", "{\"value\":4.99}");
        // A negative value is logged without a currency.
        FirebaseAnalyticsHelper.sendEvent("refund", "{\"value\":-1}");
        // An event with an empty name is dropped, so no "logEvent" followed by a blank name is
        // logged.
        FirebaseAnalyticsHelper.sendEvent("", "{}");
        // Logged as purchase_verification, with the amount under price and USD currency.
        FirebaseAnalyticsHelper.sendPurchaseSuccessEvent("0.99");
        List<String> events = logs("FirebaseAnalytics");
        assertTrue(events.contains("setUserId u42"));
        String score = events.stream().filter(m -> m.startsWith("logEvent score")).findFirst().get();
        assertTrue(score.contains("value=4.99") && score.contains("currency=USD") && score.contains("mode=1"));
        String iap = events.stream().filter(m -> m.startsWith("logEvent in_app")).findFirst().get();
        assertTrue(iap.contains("value=4.99"));
        String refund = events.stream().filter(m -> m.startsWith("logEvent refund")).findFirst().get();
        assertTrue(refund.contains("value=-1") && !refund.contains("currency"));
        assertEquals(0, count("FirebaseAnalytics", "logEvent  "));
        String verified = events.stream().filter(m -> m.startsWith("logEvent purchase_verification")).findFirst().get();
        assertTrue(verified.contains("price=0.99") && verified.contains("currency=USD"));
    }

    @Test
    public void notificationPermissionIsAskedAndItsResultReachesUnity() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Nothing has been granted yet: state 0.
        assertEquals(0, NotificationUtil.getNotifyPermissionState());
        // Asking whether to request the permission answers PlatformCallback(Clone) with 1.
        NotificationUtil.shouldAskingPermissionToNotify();
        assertTrue(logs("Unity").contains("PlatformCallback(Clone).ShouldAskingNotifyPermission(1)"));
        NotificationUtil.checkPermissionToNotify();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A grant for request code 1 is reported to NotifyPlatformCallback(Clone) and stored as
        // state 1. An empty result, as delivered when the request is cancelled, sets the state
        // back to 0.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(logs("Unity").contains("NotifyPlatformCallback(Clone).OnGetNotifyPermissionState(1)"));
        assertEquals(1, NotificationUtil.getNotifyPermissionState());
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(0, NotificationUtil.getNotifyPermissionState());
    }

    @Test
    public void pushTokenAndOfflineDataReachUnity() {
        // The launch intent's fcmData extra is kept as offline notification data until it is
        // cleared.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class).putExtra("fcmData", "{\"gift\":1}");
        Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        assertEquals("{\"gift\":1}", NotificationUtil.getOfflineNotifyData());
        NotificationUtil.clearNotifyData();
        assertNull(NotificationUtil.getOfflineNotifyData());
        NotificationUtil.uploadOfflineNotifyToken();
        List<String> unity = logs("Unity");
        String token = NotificationUtil.getOfflineNotifyToken();
        // The token handed to Unity is non-empty and equals getOfflineNotifyToken().
        assertTrue(token.length() > 0 && unity.contains("NotifyPlatformCallback(Clone).UploadOfflineNotifyToken(" + token + ")"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(3, new android.app.Notification());
        // Also cancels this notification, which was posted directly through NotificationManager.
        UserNotificationManager.clearAllNotification();
        assertEquals(0, shadowOf(manager).size());
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        android.os.Bundle data = new android.os.Bundle();
        // RemoteMessage keeps "from" out of its data map, so only gift=2 appears in the logged
        // payload.
        data.putString("from", "sender");
        data.putString("gift", "2");
        service.onMessageReceived(new RemoteMessage(data));
        service.onNewToken("t-1");
        assertEquals(1, count("Android_Notification", "Message data payload: {gift=2}"));
        assertEquals(1, count("Android_Notification", "onNewToken token: t-1"));
    }

    @Test
    public void playerSessionKeepsTokenAndUserId() {
        // getToken reads back the value stored under the "token" key, and the saved user id is
        // also seen by UserSession.
        UnityPlayerActivity.saveUserInfo("token", "tk-7");
        UnityPlayerActivity.saveUserId("1001");
        assertEquals("tk-7", UnityPlayerActivity.getToken());
        assertEquals("1001", UnityPlayerActivity.getUserId_2());
        assertEquals("1001", UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserId());
    }
}
