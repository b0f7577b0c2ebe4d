/*
 * Forwards four ad calls to ActionDispatcher.dispatch: loading or showing a rewarded video, and
 * loading or showing an interstitial. Each call is tagged with its own AdAction constant, and the
 * context, JSON params and callback pass through unchanged.
 */
package app.bridge;

import android.content.Context;

import org.json.JSONObject;

import app.action.AdAction;

public class AdBridge {

    /**
     * All work and any reply to the callback happen inside ActionDispatcher; these methods return
     * nothing and add no checks.
     */
    public static void loadRewardedVideo(Context context, JSONObject params, ActionDispatcher.Callback callback) {
        ActionDispatcher.dispatch(context, params, callback, AdAction.LOAD_REWARDED_VIDEO);
    }

    public static void showRewardedVideo(Context context, JSONObject params, ActionDispatcher.Callback callback) {
        ActionDispatcher.dispatch(context, params, callback, AdAction.SHOW_REWARDED_VIDEO);
    }

    public static void loadInterstitialAd(Context context, JSONObject params, ActionDispatcher.Callback callback) {
        ActionDispatcher.dispatch(context, params, callback, AdAction.LOAD_INTERSTITIAL_AD);
    }

    public static void showInterstitialAd(Context context, JSONObject params, ActionDispatcher.Callback callback) {
        ActionDispatcher.dispatch(context, params, callback, AdAction.SHOW_INTERSTITIAL_AD);
    }
}
