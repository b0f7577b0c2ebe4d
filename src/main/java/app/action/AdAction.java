/*
 * Names the requests that ActionDispatcher.dispatch switches on; each constant's name() is echoed
 * back as the result's "action".
 */
package app.action;

/**
 * The actions the bridges hand to ActionDispatcher: ads, billing and the app store.
 */
public enum AdAction {
    LOAD_REWARDED_VIDEO,
    SHOW_REWARDED_VIDEO,
    LOAD_INTERSTITIAL_AD,
    SHOW_INTERSTITIAL_AD,
    ON_READY,
    GET_CATALOG,
    GET_PURCHASES,
    PURCHASE,
    CONSUME_PURCHASE,
    OPEN_APP_STORE
}
