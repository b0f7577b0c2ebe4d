/*
 * Checks SignatureVerifier.verifyPurchase against a fresh RSA key pair. Data signed with
 * SHA1withRSA by the private key must verify under the Base64 public key, and altered data must
 * not. A key string that does not decode as a key must raise IOException.
 */
package common;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric supplies a working android.util.Base64, where the plain android.jar classes only
 * throw on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    @Test
    public void playSignatureIsCheckedAgainstThePublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"orderId\":\"o-1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        assertTrue(SignatureVerifier.verifyPurchase(publicKey, data, signature));
        // replace turns o-1 into o-2, so the signature no longer matches the data and verification
        // must return false rather than throw.
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, data.replace("1", "2"), signature));
        // A key text that is not an encoded public key is expected to surface as IOException, not
        // as a false result.
        assertThrows(IOException.class, () -> SignatureVerifier.verifyPurchase("CONSTRUCT_YOUR_KEY_HERE", data, signature));
    }
}
