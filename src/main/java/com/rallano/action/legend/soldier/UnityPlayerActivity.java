/*
 * Hosts the Unity game view in a full-screen activity and links it to Android services. At launch,
 * attachBaseContext applies the stored language. onCreate then builds the UnityPlayer view, sets
 * up the in-app billing library and passes the launch intent to the notification manager.
 * Lifecycle, input and memory callbacks are forwarded to the UnityPlayer. Many static methods
 * reach the live instance through sPlayerActivity, which is set in onCreate and cleared in
 * onDestroy. User settings are read and written through UserSession.
 */
package com.rallano.action.legend.soldier;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvavel.io.interfac.Main;
import com.rallano.action.legend.soldier.analytics.AnalyticsHelper;
import com.rallano.action.legend.soldier.analytics.FirebaseAnalyticsHelper;
import com.rallano.action.legend.soldier.notification.UserNotificationManager;
import com.rallano.action.legend.soldier.util.Utility;
import com.unity3d.player.UnityPlayer;

import app.analytics.EventLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.events.EventHelper;
import app.events.VibrationHelper;

import app.net.ApiClient;

import base.ContextHolder;

import app.encoding.Compressor;

import payanalytics.AnalyticsListener;

import common.UserSession;

import ym.android.pay.YmPay;
import ym.android.pay.YmPayConfig;
import ym.android.pay.unityInterface.IabCarrier;

import de.greenrobot.event.EventBus;

public class UnityPlayerActivity extends BaseLoginActivity {
    protected UnityPlayer mUnityPlayer;
    /**
     * Splash overlay from the layout. Set to null once hidden and looked up again by
     * showSplashView.
     */
    private View spView = null;
    public static UnityPlayerActivity sPlayerActivity;
    public EventLogger mEventLogger;
    private IabCarrier iabCarrier;
    /**
     * True between a successful UnityPlayer.resume() and the next onPause.
     */
    public static boolean mIsRunning;
    private static final int REQUEST_CODE=1;

    /**
     * Decodes the bytes with the platform default charset, converts them with
     * Utility.chinaToUnicode, passes the result to Compressor.compress with -15 and re-encodes it.
     * EUDD differs only in passing 15.
     */
    public static byte[] EUD(byte[] bytes) {
        String str= new String(bytes);
        str = Utility.chinaToUnicode(str);
        str= Compressor.compress(str, -15);
        return str.getBytes();
    }
    public static byte[] EUDD(byte[] bytes) {
        String str= new String(bytes);
        str = Utility.chinaToUnicode(str);
        str= Compressor.compress(str, 15);
        return str.getBytes();
    }
    /**
     * Maps the short codes jp, kr, vn and tw to Locale values. For example, "kr" becomes new
     * Locale("ko") and "tw" becomes Locale.TRADITIONAL_CHINESE. Any other code, such as "en", is
     * used directly as the language.
     */
    private Locale convertLocale(String lang) {
        if (lang.equals("jp"))
            return new Locale("ja");
        else if (lang.equals("kr"))
            return new Locale("ko");
        else if (lang.equals("vn"))
            return new Locale("vi");
        else if (lang.equals("tw"))
            return Locale.TRADITIONAL_CHINESE;
        else
            return new Locale(lang);
    }

    /**
     * Runs before onCreate. getLanguage relies on MyApplication.instance, which Android sets up
     * because the Application is created first.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }
    /**
     * An empty stored language keeps the system locale. Otherwise the choice is applied both to
     * the JVM default locale and to the context's resources.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = getLanguage();
        if (language.isEmpty()){ //使用系统当前语言
            return context;
        }
        Locale locale = convertLocale(language);
        Locale.setDefault(locale);
        // For API levels above N (that is, from N_MR1), a new configuration context is returned.
        // For N and below, the existing Resources are updated in place.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // Works on a copy, so the passed context's own Configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the shared Configuration object, then pushes it into Resources. The same context
        // is returned.
        configuration.locale = locale;
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return context;
    }
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, and so before BaseLoginActivity sends its login log.
        Main.initialize(this);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Triggers BaseLoginActivity's login log, which is sent at most once per process.
        super.onCreate(savedInstanceState);

        this.getWindow().setFormat(PixelFormat.RGBX_8888);
        //保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //隐藏状态栏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Static methods work only after this point. Until then, runSafelyOnUiThread drops work,
        // and the logging methods dereference null.
        sPlayerActivity = this;
        mEventLogger = EventLogger.create(this);

        // initUI must run first. It creates mUnityPlayer, which the later lifecycle and input
        // callbacks call without null checks.
        initUI();
        initIab();
        handleIntent(getIntent(), false);

        FirebaseAnalyticsHelper.getInstance(this);
        FirebaseAnalyticsHelper.sendEvent("login_android","");
    }
    private void initIab() {
        // Debug logging is on, and the billing public key comes from the string resource named
        // "iab_public_key".
        YmPayConfig ymPayConfig = new YmPayConfig()
                .setDebugLogTag("====IAP===")
                .setDebugLogEnable(true)
                .setPublicKey(Utility.getStringFromRes(getApplicationContext(),"iab_public_key"));
        // Firebase events from the billing library are only logged. Real-time events are forwarded
        // to AnalyticsHelper.
        ymPayConfig.setSendAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onFirebaseEvent(String eventName, Bundle bundle) {
                Log.d("zf_bug", "ymPayConfig sendFireBaseEvent eventName:" + eventName + " bundle:"+bundle.toString());
            }

            @Override
            public void onRealTimeEvent(String category, String action, String label) {
                AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance(UnityPlayerActivity.this.getApplicationContext());
                analyticsHelper.sendRealTimeEvents(category, action, label);
                Log.d("zf_bug", "ymPayConfig sendRealTime category:" + category + " action:" + action + " label:"+label);
            }
        });
        YmPay.getInstance().setup(ymPayConfig); // 全局初始化
        //购买服务
        iabCarrier = new IabCarrier(this);
    }

    private void initUI() {
        // The UnityPlayer is created before setContentView and then added to the
        // unity_player_layout frame. It takes focus so it receives key events.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(R.layout.unity_activity);

        FrameLayout layout = findViewById(R.id.unity_player_layout);
        layout.addView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        spView = findViewById(R.id.splash);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true);
    }

    /**
     * isNewIntent is false for the launching intent and true for one delivered to an already
     * running activity.
     */
    private void handleIntent(Intent intent, boolean isNewIntent) {

        // isNewIntent only appears in this log line. Launch intents and later intents are handled
        // the same way.
        Log.e("Android_Notification", "handleIntent isNewIntent:"+isNewIntent);

        UserNotificationManager.handleFCMIntent(intent);
    }

    protected void onDestroy() {
        // Cleared first, so work posted later through runSafelyOnUiThread is dropped instead of
        // reaching a destroyed activity.
        sPlayerActivity=null;
        // A SecurityException from quit() is ignored so the remaining cleanup and
        // super.onDestroy() still run.
        try {
            mUnityPlayer.quit();
        } catch (SecurityException e) {
        }
        // Checked first because EventBus.unregister is only valid for a registered subscriber.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if(iabCarrier!=null){
            iabCarrier.onDestroy();
            iabCarrier=null;
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        mIsRunning = false;

        // Stores the pause time in epoch milliseconds under "last_play_time" in the private prefs
        // file named package name + ".v2.playerprefs".
        SharedPreferences playerPrefs = getSharedPreferences(getPackageName() + ".v2.playerprefs", MODE_PRIVATE);
        playerPrefs.edit().putLong("last_play_time", System.currentTimeMillis()).apply();
    }

    protected void onResume() {
        super.onResume();
        // If resume() throws IllegalArgumentException, the exception is swallowed and mIsRunning
        // stays false.
        try {
            mUnityPlayer.resume();
            mIsRunning = true;
        } catch (IllegalArgumentException e) {
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events would not reach onKeyDown or onKeyUp, so they go to Unity here.
        // All other key events follow normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * super is not called, so default key handling such as Back closing the activity happens only
     * if Unity returns false. This also applies to onKeyUp, touch and generic motion events below.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL is treated as low memory. Other levels go only to
        // super.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    /**
     * Posts the runnable to the current activity's UI thread. If no activity is live, the runnable
     * is silently dropped. Exceptions it throws are caught and printed, so they do not reach the
     * UI thread's message loop.
     */
    protected static void runSafelyOnUiThread(Runnable runnable) {
        if(sPlayerActivity==null)
            return;
        sPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * These static event methods read mEventLogger from sPlayerActivity, so an activity must have
     * passed through onCreate and not yet been destroyed.
     */
    public static void logEvent(String eventId){
        EventHelper.logEvent(sPlayerActivity.mEventLogger,eventId);
    }

    public static void logEvent(String eventName, String valueToSum, String paramsJson){
        EventHelper.logEventWithValue(sPlayerActivity.mEventLogger,eventName,valueToSum,paramsJson);
    }

    public static void purchaseSuccess(String amount, String paramsJson){
        EventHelper.logPurchase(sPlayerActivity.mEventLogger,amount,paramsJson);
    }
    public void checkPermissionToNotify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a permanent denial. Both cases lead to a request, and in the second case the
            // system reports a denial at once.
            if (!hasNotificationPermission() && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                askNotificationPermission();
            }
        }
    }

    public void shouldAskingPermissionToNotify(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Sends "1" or "0" to Unity object "PlatformCallback(Clone)", method
            // "ShouldAskingNotifyPermission". Below API 33 nothing is sent.
            boolean shouldAsking = !hasNotificationPermission() && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
            if(shouldAsking) {
                UnityPlayer.UnitySendMessage("PlatformCallback(Clone)", "ShouldAskingNotifyPermission", "1");
            }
            else{
                UnityPlayer.UnitySendMessage("PlatformCallback(Clone)", "ShouldAskingNotifyPermission", "0");
            }
        }
    }

    private boolean hasNotificationPermission() {
        // Below API 33 notifications need no runtime permission, so this reports granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (hasNotificationPermission()) {
                //PERMISSION_GRANTED
                UserNotificationManager.setPostNotifyPermission(true);
            } else {
                // When a rationale is due, the state is recorded as denied without asking. The
                // result of an actual request arrives in onRequestPermissionsResult.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    UserNotificationManager.setPostNotifyPermission(false);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.POST_NOTIFICATIONS },REQUEST_CODE);
                }
            }
        }else{
            UserNotificationManager.setPostNotifyPermission(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==REQUEST_CODE){
            // An empty grantResults array, as when the request is cancelled, counts as denied.
            // Only index 0 is read because exactly one permission is requested.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UserNotificationManager.setPostNotifyPermission(true);
            } else {
                UserNotificationManager.setPostNotifyPermission(false);
            }
        }
    }

    /**
     * Hops to the UI thread. The call is dropped if no activity is live.
     */
    public static void vibrate(final int milliseconds){
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                VibrationHelper.vibrate(UnityPlayerActivity.sPlayerActivity,milliseconds);
            }
        });
    }

    public static String getVersionName() {
        return Utility.getAppVersionName(UnityPlayerActivity.sPlayerActivity);
    }

    public static String getHttpHeader() {
        Log.e("zf_bug", "===== android ======= getHttpHeader");
        Map<String, String> pairs = new HashMap<>();
        // The map holds "pf"="android" and "ls"=the stored language. "ls" is an empty string when
        // the user follows the system language.
        pairs.put("pf", "android");
        pairs.put("ls", getLanguage());
        return ApiClient.buildBasicPayload(ContextHolder.get(), pairs);
    }



    /**
     * Stored under "locale_option", defaulting to "". It is read only in attachBaseContext here,
     * so a value saved through setLanguage applies from the next activity creation.
     */
    public static String getLanguage() {
        return UserSession.getInstance(MyApplication.instance.getApplicationContext()).getString("locale_option","");
    }
    public static void setLanguage(String language) {
        UserSession.getInstance(MyApplication.instance.getApplicationContext()).putString("locale_option",language);
    }

    // 获取 token
    public static String getToken(){
        return UserSession.getInstance(MyApplication.instance).getToken();
    }

    //返回用户 id
    public static String getUserId_2(){
        return UserSession.getInstance(MyApplication.instance).getUserId();
    }

    // 保存用户信息
    public static void saveUserInfo(String key, String json){
        UserSession session = UserSession.getInstance(MyApplication.instance);
        session.putString(key, json);
    }

    /**
     * Writes under UserSession.KEY_USER_ID. saveUserInfo, by contrast, writes any caller-given
     * key.
     */
    public static void saveUserId(String id){
        UserSession session = UserSession.getInstance(MyApplication.instance);
        session.putString(UserSession.KEY_USER_ID, id);
    }
    public static void hideAndroidSplash(){
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-checked inside the runnable because the activity may be destroyed, or the
                // splash already hidden, by the time it runs. Setting spView to null makes later
                // calls do nothing.
                if(sPlayerActivity!=null && sPlayerActivity.spView!=null ) {
                    sPlayerActivity.spView.setVisibility(View.GONE);
                    sPlayerActivity.spView=null;
                }
            }
        });
    }

    //跳转至其他社交媒体平台
    public static void followSocialPlatform(String url){
        // Runs on the caller's thread, not through runSafelyOnUiThread, and needs a live
        // sPlayerActivity. Any URI a viewer app can handle will open.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        sPlayerActivity.startActivity(intent);
    }
    public void showSplashView(){
            // Looks the view up again when hideAndroidSplash has cleared it, so the splash can be
            // shown repeatedly.
            if(spView==null)
                spView = findViewById(R.id.splash);
            spView.setVisibility(View.VISIBLE);
    }

    public static void logMsg(final String msg) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
