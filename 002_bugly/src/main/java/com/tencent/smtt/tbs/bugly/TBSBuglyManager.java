/*
 * Sets up the crash reporter at most once, and offers a reflective static-call helper and a
 * pass-through for caught exceptions. initBugly stores the application context in shared static
 * state that ExtraMessageCallback reads later. It then points the strategy at the native library
 * in the given directory and registers that callback before starting the reporter.
 */
package com.tencent.smtt.tbs.bugly;

import android.content.Context;

import com.tencent.bugly.tbscore.crashreport.CrashReport;
import com.tencent.tbs.log.Log;

import java.io.File;
import java.lang.reflect.Method;

public class TBSBuglyManager
{
  static String TAG = "TBSBuglyManager";
  private static boolean initialized = false;
  static Context appContext = null;

  public static synchronized void initBugly(Context context, String soDirPath, String paramString2, String paramString3)
  {
    // Later calls return at once, and because the flag is set before the try, a failed
    // initialisation is never retried.
    if (initialized)
      return;
    if (appContext == null)
      if (context != null)
      {
        appContext = context.getApplicationContext();
      }
      else
      {
        Log.i(TAG, "initBugly context is null");
        return;
      }
    // Set after the context check, so a call without a context leaves a later one to initialise.
    initialized = true;
    Log.i(TAG, "initBugly start... mSoPath = " + soDirPath);
    try
    {
      CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
      strategy.setLibBuglySOFilePath(soDirPath + File.separator + "libBugly-tbscore.so");
      strategy.setBuglyLogUpload(false);
      strategy.setEnableUserInfo(false);
      strategy.setRecordUserInfoOnceADay(true);
      strategy.setCrashHandleCallback(new ExtraMessageCallback());
      // Joins the last two arguments with a dot, so "3" and "44" give "44.3".
      CrashReport.setSdkExtraData(appContext, "<BUGLY_APP_ID>", paramString3 + "." + paramString2);
      CrashReport.setSdkExtraData(appContext, "<BUGLY_APP_ID_2>", paramString3);
      CrashReport.initCrashReport(appContext, "<BUGLY_APP_ID>", false, strategy);
    }
    catch (Throwable t)
    {
      android.util.Log.e(TAG, "initBugly failed:" + android.util.Log.getStackTraceString(t));
      return;
    }
    Log.i(TAG, "initBugly finish");
  }

  public static Object invokeStatic(Class clazz, String methodName, Class[] parameterTypes, Object... args)
  {
    Object result = null;
    try
    {
      // getMethod finds only public methods. Any failure is logged and null is returned, so
      // callers cannot tell a failure from a real null result.
      Method method = clazz.getMethod(methodName, parameterTypes);
      method.setAccessible(true);
      result = method.invoke(null, args);
    }
    catch (Throwable t)
    {
      Log.i(TAG, android.util.Log.getStackTraceString(t));
    }
    return result;
  }

  public static void postCathcedException(Throwable throwable)
  {
    CrashReport.postCatchedException(throwable);
  }
}
