package com.brilavan.core.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {

    /**
     * Base64 of the text's UTF-8 bytes, on one line.
     */
    public static String encode(String text) {
        // NO_WRAP leaves out the line breaks that Base64 would otherwise insert.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
