/*
 * Checks ClientConfig's static settings in one sequence, since each call changes the state the
 * next assertion sees.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ClientConfigTest {

    @Test
    public void settings() {
        ClientConfig.setBaseUrl("http://base/");
        ClientConfig.setCustomBaseUrl("");
        // An empty custom URL counts as unset, as null does, so the base URL is returned.
        assertEquals("http://base/", ClientConfig.getBaseUrl());
        ClientConfig.setCustomBaseUrl("http://custom/");
        assertEquals("http://custom/", ClientConfig.getBaseUrl());
        ClientConfig.setCustomBaseUrl(null);
        assertEquals("http://base/", ClientConfig.getBaseUrl());

        assertNull(ClientConfig.getDefaultType());

        ClientConfig.setTokens("a1", "r1");
        ClientConfig.setTokens(null, "r2");
        // setTokens replaces both tokens, so passing null clears the access token set before.
        assertNull(ClientConfig.getAccessToken());
        assertEquals("r2", ClientConfig.getRefreshToken());
        ClientConfig.setSession("s1", "k1");
        assertEquals("s1 k1", ClientConfig.sessionId + " " + ClientConfig.sessionSecret);
    }
}
