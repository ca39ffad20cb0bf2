package com.tencent.tcic.common.notch;

import android.content.Context;
import android.view.Window;

import com.tencent.tcic.common.log.Logger;

import java.lang.reflect.Method;

/**
 * Notch screens of Xiaomi phones before Android P: the "ro.miui.notch" system property tells if
 * there is one, and the vendor's Window.addExtraFlags lays the window into it; both found by
 * reflection, so without them there is no notch and nothing is set.
 */
public class XiaomiNotchUtils {
    public static final String TAG = "XiaomiNotchUtils";
    /**
     * Extra window flags: use the notch area in portrait and in landscape.
     */
    public static final int FLAG_NOTCH_IMMERSIVE = 0x00000100;
    public static final int FLAG_NOTCH_PORTRAIT = 0x00000200;
    public static final int FLAG_NOTCH_LANDSCAPE = 0x00000400;

    /**
     * True only when the property reads exactly 1. Any reflection failure, such as no
     * SystemProperties class or no getInt, is logged and counts as no notch.
     */
    public static boolean hasNotch(Context context) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            // getInt is static, so the receiver passed to invoke is ignored. The 0 is the value
            // returned when the property is unset.
            return (Integer) getInt.invoke(systemProperties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            Logger.i(TAG, "hasNotch", "no notch property: " + e);
            return false;
        }
    }

    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        try {
            Method addExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
            // All three flags in one call: 0x100 | 0x200 | 0x400 = 0x700. Without the vendor
            // method this throws, is only logged, and the window keeps its layout.
            addExtraFlags.invoke(window, FLAG_NOTCH_IMMERSIVE | FLAG_NOTCH_PORTRAIT | FLAG_NOTCH_LANDSCAPE);
        } catch (Exception e) {
            Logger.i(TAG, "setFullScreenWindowLayoutInDisplayCutout", "no vendor window API: " + e);
        }
    }
}
