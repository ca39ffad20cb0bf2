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

  public static synchronized void initBugly(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    if (initialized)
      return;
    if (appContext == null)
      if (paramContext != null)
      {
        // The application context is kept rather than the caller's, so a static field does not
        // hold an activity.
        appContext = paramContext.getApplicationContext();
      }
      else
      {
        Log.i(TAG, "initBugly context is null");
        return;
      }
    // Set after the context check, so a call without a context leaves a later one to initialise.
    initialized = true;
    Log.i(TAG, "initBugly start... mSoPath = " + paramString1);
    try
    {
      CrashReport.UserStrategy localUserStrategy = new CrashReport.UserStrategy(appContext);
      localUserStrategy.setLibBuglySOFilePath(paramString1 + File.separator + "libBugly-tbscore.so");
      localUserStrategy.setBuglyLogUpload(false);
      localUserStrategy.setEnableUserInfo(false);
      localUserStrategy.setRecordUserInfoOnceADay(true);
      localUserStrategy.setCrashHandleCallback(new ExtraMessageCallback());
      // The first extra-data value joins the third and second arguments with a dot, e.g. "x" and
      // "1.0" give "1.0.x".
      CrashReport.setSdkExtraData(appContext, "<BUGLY_APP_ID>", paramString3 + "." + paramString2);
      CrashReport.setSdkExtraData(appContext, "<BUGLY_APP_ID_2>", paramString3);
      CrashReport.initCrashReport(appContext, "<BUGLY_APP_ID>", false, localUserStrategy);
    }
    catch (Throwable localThrowable1)
    {
      android.util.Log.e(TAG, "initBugly failed:" + android.util.Log.getStackTraceString(localThrowable1));
      return;
    }
    Log.i(TAG, "initBugly finish");
  }

  /**
   * Returns null both when the method returns null and when lookup or invocation throws; the cause
   * is only logged.
   */
  public static Object invokeStatic(Class paramClass, String paramString, Class[] paramArrayOfClass, Object... args)
  {
    Object obj = null;
    try
    {
      Method localMethod = paramClass.getMethod(paramString, paramArrayOfClass);
      localMethod.setAccessible(true);
      obj = localMethod.invoke(null, args);
    }
    catch (Throwable localThrowable)
    {
      Log.i(TAG, android.util.Log.getStackTraceString(localThrowable));
    }
    return obj;
  }

  public static void postCathcedException(Throwable paramThrowable)
  {
    CrashReport.postCatchedException(paramThrowable);
  }
}
