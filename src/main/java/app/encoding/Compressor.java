/*
 * Adds shift to each UTF-16 char, wrapping modulo 65536 through the char cast, e.g. 'a' with shift
 * 1 gives 'b'.
 */
package app.encoding;

/**
 * Shifts every character by a fixed amount; a shift by -n undoes a shift by n.
 */
public class Compressor {

    public static String compress(String text, int shift) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] + shift);
        }
        return new String(chars);
    }
}
