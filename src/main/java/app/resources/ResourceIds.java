/*
 * Holds one fixed integer resource identifier for other code to read.
 */
package app.resources;

public final class ResourceIds {
    public static final int resourceId = 2130969056;
}
