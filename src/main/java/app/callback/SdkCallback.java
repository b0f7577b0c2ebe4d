package app.callback;

/**
 * Told of the SDK's events; the app overrides nothing.
 */
public interface SdkCallback {
}
