/*
 * Static pass-through layer: every method forwards unchanged to the same-named method of
 * UserNotificationManager and returns its result. This gives callers one fixed class name for the
 * notification calls.
 */
package com.rallano.action.legend.soldier.notification;

public class NotificationUtil {
    public static void shouldAskingPermissionToNotify() {
        UserNotificationManager.shouldAskingPermissionToNotify();
    }

    public static void checkPermissionToNotify() {
        UserNotificationManager.checkPermissionToNotify();
    }

    /**
     * 1 means notifications are switched on and the post permission is held, 0 otherwise.
     */
    public static int getNotifyPermissionState() {
        return UserNotificationManager.getNotifyPermissionState();
    }

    public static void uploadOfflineNotifyToken() {
        UserNotificationManager.uploadOfflineNotifyToken();
    }

    public static String getOfflineNotifyData() {
        return UserNotificationManager.getOfflineNotifyData();
    }

    public static String getOfflineNotifyToken() {
        return UserNotificationManager.getOfflineNotifyToken();
    }

    public static void clearNotifyData() {
        UserNotificationManager.clearNotifyData();
    }
}
