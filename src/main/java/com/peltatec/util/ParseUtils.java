/*
 * Surrounding spaces are trimmed first, so " 12 " gives 12; values outside int range, such as
 * 3000000000, give def.
 */
package com.peltatec.util;

public class ParseUtils {
    /**
     * Returns def when the text is null or not a whole number: "12" gives 12, "12a" gives def.
     */
    public static int toInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return def;
        }
    }
}
