/*
 * Pairs a text helper that escapes Chinese characters with lookups of values kept in UserSession.
 */
package common;

import android.content.Context;

import com.rallano.action.legend.soldier.util.Utility;

public class Codec {

    /**
     * Writes each Chinese character as a \\uXXXX escape, so the text that follows is plain ASCII
     * wherever it was Chinese; JSON readers read the escapes back.
     */
    public static String encode(String text) {
        return Utility.chinaToUnicode(text);
    }

    /**
     * The stored advertising id and session token; each is "" until stored.
     */
    public static String[] getStoredIds(Context context) {
        UserSession session = UserSession.getInstance(context);
        return new String[]{session.getString("stored_gaid", ""), session.getString("stored_token", "")};
    }

    /**
     * The stored "hf" flag.
     */
    public static boolean hasFlag(Context context) {
        // Any stored value other than 0 counts as set; a missing key reads as 0 and gives false.
        return UserSession.getInstance(context).getLong("hf", 0) != 0;
    }

    public static boolean isChineseChar(char c) {
        // Checks the Unicode script, so any Han ideograph counts, including those used in
        // Japanese, while Chinese punctuation such as '。' does not.
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }
}
