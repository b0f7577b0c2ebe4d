/*
 * Stand-in for the ad network behind the ad actions (its SDK is not rebuilt here). Nothing is
 * fetched or shown: once initialized, load marks a placement loaded and answers "loaded", and show
 * of a loaded placement answers "completed"; anything else answers "failed". Answers come at once.
 */
package ads;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class AdNetwork {
    private static String gameId;
    private static final Set<String> loaded = new HashSet<>();

    public interface Listener {
        void onAdResult(String placementId, String state);
    }

    public static void initialize(Activity activity, String gameId) {
        AdNetwork.gameId = gameId;
    }

    public static void load(String placementId, Listener listener) {
        if (gameId == null) {
            listener.onAdResult(placementId, "failed");
            return;
        }
        loaded.add(placementId);
        listener.onAdResult(placementId, "loaded");
    }

    public static void show(String placementId, Listener listener) {
        listener.onAdResult(placementId, loaded.remove(placementId) ? "completed" : "failed");
    }
}
