/*
 * Receives Firebase Cloud Messaging callbacks and only writes them to the log: each new
 * registration token, and for each incoming message its sender and any data payload.
 */
package com.rallano.action.legend.soldier.notification;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // The token is only logged here; the stored copy comes from
        // UserNotificationManager.uploadOfflineNotifyToken.
        Log.d("Android_Notification", "MyFirebaseMessagingService onNewToken token: " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Android_Notification", "MyFirebaseMessagingService onMessageReceived From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("Android_Notification", "Message data payload: " + remoteMessage.getData());
        }
    }
}
