/*
 * Checks Utility's and UnityPlayerActivity's header builders, outbound intents, clipboard use, and
 * device and app information under Robolectric. Session values are stored through
 * UnityPlayerActivity's static setters before the headers are read, and Base64 header values are
 * decoded back into JSON so their fields can be compared.
 */
package com.rallano.action.legend.soldier.util;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.rallano.action.legend.soldier.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import app.encoding.Compressor;
import common.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reverses a header: Base64 without line breaks, then UTF-8 text, then JSON.
     */
    private static JSONObject decode(String base64) throws Exception {
        return new JSONObject(new String(Base64.decode(base64, Base64.NO_WRAP), "UTF-8"));
    }

    @Test
    public void headersCarryTheSessionAndDeviceValues() throws Exception {
        UnityPlayerActivity.saveUserInfo("token", "tk");
        UnityPlayerActivity.saveUserId("77");
        // The stored code goes out under ls unchanged, kr rather than a mapped tag.
        UnityPlayerActivity.setLanguage("kr");
        JSONObject game = decode(UnityPlayerActivity.getHttpHeader());
        assertEquals("android", game.getString("pf"));
        assertEquals("kr", game.getString("ls"));
        assertEquals("77", game.getString("userid"));
        assertEquals("tk", game.getString("token"));
        assertEquals(1, game.getInt("cvc"));
        // With no stored language, ls falls back to the default locale's string form.
        UnityPlayerActivity.setLanguage("");
        JSONObject util = decode(Utility.getHttpHeader());
        assertEquals(Locale.getDefault().toString(), util.getString("ls"));
        assertTrue(util.has("simcode") && util.getDouble("zt") > 0);

        // This header is Base64 of transformed text. Compressor.compress with -15 turns it back
        // into JSON holding the install time, the version code, an empty gd and the install
        // version.
        String shifted = new String(Base64.decode(Utility.getHttpPowerByHeader(), Base64.NO_WRAP));
        JSONObject power = new JSONObject(Compressor.compress(shifted, -15));
        assertEquals(Utility.getInstallTime(), power.getLong("it"));
        assertEquals(1, power.getInt("cv"));
        assertEquals("", power.getString("gd"));
        assertEquals(UserSession.getInstance(app).getInstallVersion(), power.getLong("iv"));

        // The socket header is plain JSON, not Base64.
        JSONObject socket = new JSONObject(Utility.getSocketHeader());
        assertEquals("android", socket.getString("platform"));
        assertEquals(1, socket.getInt("cvc"));
    }

    @Test
    public void outboundIntentsAndClipboard() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Utility.rateInGooglePlay(activity);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", rate.getComponent().getPackageName());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        UnityPlayerActivity.followSocialPlatform("https://social.invalid/page");
        assertEquals("https://social.invalid/page", shadowOf(activity).getNextStartedActivity().getDataString());
        Utility.openVideoInYoutube("https://video.invalid/v");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        Utility.copyToClipboard("player-9");
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("player-9", clip.getItemAt(0).getText().toString());
        // The clip is marked sensitive through the IS_SENSITIVE extra of its description.
        assertTrue(clip.getDescription().getExtras().getBoolean("android.content.extra.IS_SENSITIVE"));
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertEquals("1.0.0", UnityPlayerActivity.getVersionName());
        assertEquals(1, Utility.getVersionCode());
        assertEquals("142522", Utility.getAppId());
        assertEquals("", new JSONObject(Utility.getDeviceId()).getString("deviceId"));

        // No signature is set in the test package manager yet, so there is no licence id.
        assertNull(Utility.getLicenceId());
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        String pkg = activity.getPackageName();
        String sig = info.signatures[0].toCharsString();
        // The id is enc of the package name followed by enc of the signature's character form.
        assertEquals(enc(pkg) + enc(sig), Utility.getLicenceId());

        File file = File.createTempFile("bom", ".txt");
        // The three leading bytes EF BB BF are the UTF-8 byte-order mark and are dropped; the
        // remaining bytes decode as UTF-8 to hé.
        Files.write(file.toPath(), new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf, 'h', (byte) 0xc3, (byte) 0xa9});
        assertEquals("h\u00e9", Utility.loadFileAsString(file.getPath()));
        // Two uppercase hex digits per byte, leading zero kept: 0x0A gives 0A and 0xFF gives FF.
        assertEquals("0AFF", Utility.bytesToHex(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("a\\u4e2d", Utility.chinaToUnicode("a\u4e2d"));
        assertEquals(2, Utility.getUTF8Bytes("\u00e9").length);

        // Reports false until the shadow package manager installs a package of that name.
        assertFalse(Utility.isAppInstalled("com.other.game"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(app.getPackageManager()).installPackage(other);
        assertTrue(Utility.isAppInstalled("com.other.game"));

        // Either empty or six colon-separated pairs of uppercase hex digits.
        assertTrue(Utility.getMACAddress(null).matches("|([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertFalse(Utility.getIPAddress(1).contains(":"));
        assertFalse(Utility.getIPAddress(2).contains("%"));
    }

    /**
     * Takes bytes 5 through 24 of the string in the default charset and Base64-encodes them
     * without line breaks. copyOfRange pads with zero bytes where the string is shorter than 25
     * bytes.
     */
    private static String enc(String s) {
        return Base64.encodeToString(Arrays.copyOfRange(s.getBytes(), 5, 25), Base64.NO_WRAP);
    }
}
