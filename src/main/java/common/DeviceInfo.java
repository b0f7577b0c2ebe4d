/*
 * Gathers identifiers and device facts from Android services, keeping the advertising id and a
 * generated device id in UserSession under fixed keys. getAdvertisingId returns the empty default,
 * or a value from an earlier run, until loadAsync has stored a new id. loadAsync calls back on its
 * worker thread, so work on views inside onComplete has to be posted to the main thread. The other
 * methods query system services afresh on each call.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rallano.action.legend.soldier.util.Utility;

import java.util.TimeZone;
import java.util.UUID;

/**
 * Device and app facts for the request and report payloads.
 */
public class DeviceInfo {
    private static final String KEY_ADVERTISING_ID = "gaid";
    private static final String KEY_DEVICE_ID = "device_id";

    public interface Callback {
        void onComplete();
    }

    /**
     * Reads the advertising id off the main thread and stores it, then calls back on that thread.
     * Without Google Play services the stored id is left as it was.
     */
    public static void loadAsync(final Context context, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks on a call into Google Play services, hence the
                    // worker thread.
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    UserSession.getInstance(context).putString(KEY_ADVERTISING_ID, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success and after failure alike, so the caller always gets exactly
                // one onComplete.
                callback.onComplete();
            }
        }).start();
    }

    /**
     * The advertising id loadAsync stored, or "".
     */
    public static String getAdvertisingId(Context context) {
        return UserSession.getInstance(context).getString(KEY_ADVERTISING_ID, "");
    }

    /**
     * A random id made on first use and kept for the install.
     */
    public static synchronized String getDeviceId(Context context) {
        UserSession session = UserSession.getInstance(context);
        String id = session.getString(KEY_DEVICE_ID, "");
        // synchronized makes the read, check and write one step, so two first calls at once cannot
        // store two different ids.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            session.putString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static int getVersionCode(Context context) {
        return Utility.getAppVersionCode(context);
    }

    public static String getAndroidId(Context context) {
        // Read from Settings.Secure on each call and never stored.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "wifi", "mobile", or "none" without an active network.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return "none";
        }
        // Any active type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static int getSimState(Context context) {
        // Returns one of the TelephonyManager.SIM_STATE_ constants.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
    }

    public static String getSimCode(Context context) {
        // The operator's MCC and MNC as one string, empty when no SIM is ready.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    }

    /**
     * The default time zone's current offset from UTC in hours, e.g. 8.0 or -3.5.
     */
    public static float getTimeZoneOffset() {
        // getOffset includes daylight saving at this instant, e.g. 19800000 ms gives 5.5 for a
        // +05:30 zone.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
