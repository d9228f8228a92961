/*
 * True for null or zero-length text, while a string of spaces is not empty.
 */
package com.dratavia.kidreading.basic.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
