package com.tencent.tcic.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Static string helpers; holds no state.
 */
public class Utils {

    /**
     * Decodes a URL-safe base64 string, such as the payload segment of a token; the trailing '='
     * padding may be left out.
     */
    public static String base64ToString(String base64) {
        // Input that is not valid base64 makes Base64.decode throw IllegalArgumentException.
        byte[] bytes = Base64.decode(base64, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Key of one stream of one user, e.g. "u1_0" for user "u1" and stream type 0.
     */
    public static String getTag(String userId, int streamType) {
        // Both parts are joined as they are; nothing is escaped.
        return userId + "_" + streamType;
    }
}
