/*
 * Holds seven string constants, each computed once at class load by passing its literal to
 * Encoder.encodeBase64 with the charset name "utf8"; SdkInitializer reads them when building its
 * config.
 */
package app.events;

import app.encoding.Encoder;

public class EncodedKeys {
    public static String encodeUtf8(String input){
        return Encoder.encodeBase64(input, "utf8");
    }

    public static final String accessKey = encodeUtf8("");

    public static final String appSecret = encodeUtf8("");

    public static final String signKey = encodeUtf8("");

    public static final String encryptKey = encodeUtf8("");

    public static final String appKey = encodeUtf8("");

    public static final String appIdParam = encodeUtf8("");

    public static final String endpointKey = encodeUtf8("");

}
