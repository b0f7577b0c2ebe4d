/*
 * Reads back the install referrer kept in UserSession under "install_referrer"; this class only
 * reads it and never stores one.
 */
package app.attribution;

import android.content.Context;

import common.UserSession;

public class InstallReferrerPrefs {

    /**
     * The stored install referrer, or "" until one is stored.
     */
    public static String getInstallSource(Context context) {
        return UserSession.getInstance(context).getString("install_referrer", "");
    }
}
