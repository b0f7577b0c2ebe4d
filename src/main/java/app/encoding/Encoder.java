/*
 * Wraps android.util.Base64 with NO_WRAP for whole arrays, for array slices appended to a builder,
 * and for strings turned into bytes in a named charset first.
 */
package app.encoding;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 without line breaks.
 */
public class Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encodeBase64(String text, String charsetName) {
        // Charset.forName throws for an unknown or illegal name, e.g. "UTF-9", before any encoding
        // happens.
        return encode(text.getBytes(Charset.forName(charsetName)));
    }

    /**
     * Appends the Base64 of length bytes from offset to out, or to a new builder when out is null.
     */
    public static StringBuilder encode(byte[] data, int offset, int length, StringBuilder out) {
        // Returning the builder lets calls chain; slices appended in turn are encoded separately,
        // so padding can appear between them.
        StringBuilder builder = out == null ? new StringBuilder() : out;
        return builder.append(Base64.encodeToString(data, offset, length, Base64.NO_WRAP));
    }

    /**
     * Called only on the literals that hide header names: it decodes nothing and hands its input
     * back, so those names stay hidden.
     */
    public static String decode(String text, String charsetName) {
        return text;
    }
}
