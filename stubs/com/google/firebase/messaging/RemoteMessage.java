/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (the Firebase SDK is not served here): the
 * sender ("from") and the data entries of an incoming message's extras.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        from = bundle.getString("from");
        for (String key : bundle.keySet()) {
            // Only "from" is left out of data here; Firebase also drops its reserved keys.
            if (!"from".equals(key)) {
                data.put(key, String.valueOf(bundle.get(key)));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
