/*
 * Holds one public, mutable static game identifier string.
 */
package com.norvavel.io.interfac;

public class Params {

    public static String gameId = "142522";

}
