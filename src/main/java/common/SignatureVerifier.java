/*
 * Parses the stored key afresh on each call, then runs a SHA1withRSA check over the purchase JSON
 * exactly as Play sent it.
 */
package common;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that Play signed a purchase: Play signs the purchase JSON with SHA1withRSA under the app's
 * key, and the app holds the base64 X.509 form of the public half.
 */
public class SignatureVerifier {

    /**
     * Returns whether signature (base64) is Play's signature of signedData. A key that is not a
     * base64 RSA public key throws IOException; a signature that is not base64 or does not match
     * gives false.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        PublicKey key;
        try {
            byte[] encodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // Bad base64 and a key that is not an X.509 RSA key both end here, so callers get one
            // exception type for a misconfigured key.
            throw new IOException("Invalid public key: " + e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The bytes must be the signed string as received; re-serializing the JSON could
            // change them and make a genuine signature fail.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            // The signature is decoded inside this try, so malformed base64 returns false instead
            // of escaping as an exception.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }
}
