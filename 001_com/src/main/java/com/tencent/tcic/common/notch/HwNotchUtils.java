package com.tencent.tcic.common.notch;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.tcic.common.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Notch screens of Huawei phones before Android P, through the vendor's classes found by
 * reflection; without them there is no notch and nothing is set.
 */
public class HwNotchUtils {
    public static final String TAG = "HwNotchUtils";
    /**
     * Window flag asking the vendor system to lay the window out into the notch area.
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    /**
     * Any failure returns false and is logged at info: a missing class or method, or a null result
     * that fails to unbox. The method is static, so the receiver passed to invoke is ignored.
     */
    public static boolean hasNotch(Context context) {
        try {
            Class<?> sizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = sizeUtil.getMethod("hasNotchInScreen");
            return (Boolean) hasNotchInScreen.invoke(sizeUtil);
        } catch (Exception e) {
            Logger.i(TAG, "hasNotch", "no vendor notch API: " + e);
            return false;
        }
    }

    /**
     * When the vendor class is missing, the window is left unchanged and the failure is only
     * logged.
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class<?> layoutParamsEx = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor<?> constructor = layoutParamsEx.getConstructor(WindowManager.LayoutParams.class);
            Object paramsEx = constructor.newInstance(layoutParams);
            Method addHwFlags = layoutParamsEx.getMethod("addHwFlags", int.class);
            addHwFlags.invoke(paramsEx, FLAG_NOTCH_SUPPORT);
            // The flag is set on the window's attributes, which are handed back to apply it.
            window.setAttributes(layoutParams);
        } catch (Exception e) {
            Logger.i(TAG, "setFullScreenWindowLayoutInDisplayCutout", "no vendor notch API: " + e);
        }
    }
}
