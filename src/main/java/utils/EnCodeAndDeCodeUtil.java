/*
 * Singleton with three string transforms: a swap of character pairs, and UTF-8 Base64 encoding and
 * decoding, the last two being inverses of each other.
 */
package utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encoding of the values kept in preferences.
 */
public class EnCodeAndDeCodeUtil {

    private static EnCodeAndDeCodeUtil mInstance;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static synchronized EnCodeAndDeCodeUtil getInstance() {
        if (mInstance == null) {
            mInstance = new EnCodeAndDeCodeUtil();
        }
        return mInstance;
    }

    /**
     * Swaps each adjacent pair of characters (an odd last one stays), so applying it twice gives
     * the input back.
     */
    public String OutOfOrder(String s) {
        char[] chars = s.toCharArray();
        // Example: "abcde" becomes "badce"; the loop stops before an unpaired last character.
        for (int i = 0; i + 1 < chars.length; i += 2) {
            char c = chars[i];
            chars[i] = chars[i + 1];
            chars[i + 1] = c;
        }
        return new String(chars);
    }

    public String base64Encode(String s) {
        // NO_WRAP keeps the encoded text on one line, with no line breaks inserted into long
        // output.
        return Base64.encodeToString(s.getBytes(UTF8), Base64.NO_WRAP);
    }

    public String base64Decode(String s) {
        return new String(Base64.decode(s, Base64.NO_WRAP), UTF8);
    }
}
