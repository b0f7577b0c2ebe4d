/*
 * Hands the activity and the game id from Params to AdNetwork.initialize; the class holds no state
 * and only forwards.
 */
package com.norvavel.io.interfac;

import android.app.Activity;

import ads.AdNetwork;

/**
 * Entry point of the ad module; the game screen calls it first thing in onCreate.
 */
public class Main {

    /**
     * Starts the ad network under the game id in Params.
     */
    public static void initialize(Activity activity) {
        AdNetwork.initialize(activity, Params.gameId);
    }
}
