/*
 * Compares Build.MANUFACTURER against fixed maker names without regard to case, and a null
 * manufacturer gives false.
 */
package com.tencent.tcic.common.notch;

import android.os.Build;

/**
 * Tells the phone maker from android.os.Build.MANUFACTURER.
 */
public class RomUtils {

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
