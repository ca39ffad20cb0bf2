package com.tencent.smtt.tbs.bugly;

import android.content.Context;

import com.tencent.bugly.tbscore.crashreport.CrashReport;
import com.tencent.tbs.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs when a crash is being handled, so it catches everything and falls back to an empty message.
 */
final class ExtraMessageCallback extends CrashReport.CrashHandleCallback
{
  // Attaches the WebView's crash extra message to the crash report
  @Override
  public synchronized Map onCrashHandleStart(int paramInt, String paramString1, String paramString2, String paramString3)
  {
    String str = "";
    try
    {
      Object localObject = TBSBuglyManager.invokeStatic(Class.forName("com.tencent.smtt.sdk.WebView"), "getCrashExtraMessage", new Class[] { Context.class }, new Object[] { TBSBuglyManager.appContext });
      // A non-string or null result leaves the message empty rather than failing the crash report.
      if ((localObject instanceof String))
        str = (String)localObject;
    }
    catch (Throwable localThrowable1)
    {
      Log.i(TBSBuglyManager.TAG, "onCrashHandleStart extraMsg = " + str);
    }
    Log.i(TBSBuglyManager.TAG, "onCrashHandleStart extraMsg = " + str);
    // The map always holds the "extraMessage" key, even when the value is empty.
    HashMap localHashMap = new HashMap();
    localHashMap.put("extraMessage", str);
    return localHashMap;
  }

  @Override
  public synchronized byte[] onCrashHandleStart2GetExtraDatas(int paramInt, String paramString1, String paramString2, String paramString3)
  {
    return null;
  }
}
