/*
 * Runs SDK startup from a ContentProvider, which Android creates and calls onCreate on before the
 * application's own Application.onCreate. Only in the main process does it initialize TCICManager,
 * record the SDK version in the BuglySdkInfos preferences, and fill the static app name, version,
 * package and device type fields. The static context must be set before initBuglyInfo runs, which
 * onCreate's order ensures. The provider serves no data: every query and write returns null or
 * zero.
 */
package com.tencent.tcic;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;

import com.tencent.tcic.common.log.Logger;

import java.util.List;

public class TCICInitProvider extends ContentProvider {
    public static final String TAG = "TCICInitProvider";
    /**
     * Assigned in onCreate before the process check, so it is set even in processes that skip
     * initialization.
     */
    public static Context context;
    //app
    public static String appName = "腾云课堂";
    public static String appVersion = "1.0.0";
    public static String appPkgName = "com.tencent.tcic.app";
    public static String deviceType = TCICConstants.DEVICE_PHONE;

    /**
     * Synchronized on the class so concurrent calls don't interleave the field writes. Any lookup
     * exception is printed and swallowed; since the label is read first, a failure there (such as
     * a label resource id of 0) also leaves appVersion and appPkgName at their earlier values.
     */
    public static synchronized void getAppInfo(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = info.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
            appVersion = info.versionName;
            appPkgName = info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset on every call so an earlier tablet result does not persist.
        deviceType = TCICConstants.DEVICE_PHONE;
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masks out the size bits: SIZE_LARGE (3) and SIZE_XLARGE (4) count as tablets, so a
        // SIZE_NORMAL (2) screen stays "phone" while a large one becomes "pad".
        boolean isTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if(isTablet) {
            deviceType = "pad";
        }
    }


    private void initBuglyInfo() {
        // Reads the static context, so this must run after onCreate assigns it; apply() writes
        // asynchronously.
        SharedPreferences setting = context.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("BUGLY_APP_ID", TCICConstants.TCIC_SDK_VERSION);
        editor.apply();
    }

    private void initTbsCore() {
        int version = Build.VERSION.SDK_INT;
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // When this returns null, the fallback matches a running service in this pid whose
        // component belongs to this package, and returns false if no service list is available
        // either.
        if (null == processInfos) {
            List<ActivityManager.RunningServiceInfo> runningServiceInfoList = am.getRunningServices(Integer.MAX_VALUE);
            if (null == runningServiceInfoList) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfoList) {
                if (serviceInfo.pid == myPid && mainProcessName.equals(serviceInfo.service.getPackageName())) {
                    return true;
                }
            }
            return false;
        } else {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * provider 中初始化各个模块
     */
    @Override
    public boolean onCreate() {
        context = getContext();
        if (!isMainProcess(context)) {
            return false;
        }
        //初始化 tcic
        TCICManager.getInstance().init(context);
        //设置 bugly 信息
        initBuglyInfo();
        getAppInfo(context);
        Logger.i(TAG, "onCreate", TCICConstants.TCIC_SDK_VERSION);
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
