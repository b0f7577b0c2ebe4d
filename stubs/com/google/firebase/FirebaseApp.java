/*
 * Stand-in for Firebase's FirebaseApp (the Firebase SDK is not served here). It keeps the
 * application context for the other Firebase stand-ins.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
            Log.i("Firebase", "initializeApp " + context.getPackageName());
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        // Null before initializeApp here, where Firebase's getInstance throws
        // IllegalStateException.
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
