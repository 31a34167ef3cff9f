/*
 * Null-tolerant blank check: null, empty and whitespace-only strings count as blank.
 */
package com.talvalor.office.utils;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
