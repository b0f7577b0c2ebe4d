/*
 * Wraps the app's private preferences in one process-wide instance with typed getters and setters.
 * The user id, token and device token default to empty strings, and the install time defaults to
 * 0. Writes use apply, so they reach memory at once and disk in the background. getInstallVersion
 * is the only getter that writes: it records the version code on first use.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallano.action.legend.soldier.util.Utility;

/**
 * The player's session store, kept in the app's preferences file (Utility.APP_NAME).
 */
public class UserSession {
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_INSTALL_TIME = "SP_INSTALL_TIME";
    public static final String KEY_DEVICE_TOKEN = "ss";
    public static final String KEY_INSTALL_VERSION = "iv";

    private static UserSession instance;
    private final Context context;
    private final SharedPreferences prefs;

    private UserSession(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(Utility.APP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling it first cannot each build an instance.
     */
    public static synchronized UserSession getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from retaining whichever
            // activity asked first; later calls ignore their context argument.
            instance = new UserSession(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getUserId() {
        return getString(KEY_USER_ID, "");
    }

    public String getToken() {
        return getString(KEY_TOKEN, "");
    }

    /**
     * The time Utility.recordInstallTime stored, or 0.
     */
    public long getInstallTime() {
        return getLong(KEY_INSTALL_TIME, 0);
    }

    /**
     * When the installed package was last updated, or 0 if the lookup fails.
     */
    public long getUpdateTime() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getDeviceToken() {
        return getString(KEY_DEVICE_TOKEN, "");
    }

    /**
     * The version code first seen on this install; the first call stores the current one.
     */
    public long getInstallVersion() {
        long version = getLong(KEY_INSTALL_VERSION, 0);
        // 0 means nothing is stored yet; e.g. a first run at version code 12 stores 12, and after
        // an update to 15 this still returns 12.
        if (version == 0) {
            version = Utility.getAppVersionCode(context);
            putLong(KEY_INSTALL_VERSION, version);
        }
        return version;
    }
}
