/*
 * Forwards a request to open the app store to ActionDispatcher, tagged with
 * AdAction.OPEN_APP_STORE.
 */
package app.bridge;

import android.content.Context;

import org.json.JSONObject;

import app.action.AdAction;

public class StoreBridge {

    public static void openAppStore(Context context, JSONObject params, ActionDispatcher.Callback callback) {
        ActionDispatcher.dispatch(context, params, callback, AdAction.OPEN_APP_STORE);
    }
}
