/*
 * Supplies the crash callback that, while a crash is being reported, asks the WebView class by
 * reflection for its crash extra message. It returns that message as the single map entry
 * "extraMessage". The call goes through TBSBuglyManager.invokeStatic with the application context
 * saved by initBugly.
 */
package com.tencent.smtt.tbs.bugly;

import android.content.Context;

import com.tencent.bugly.tbscore.crashreport.CrashReport;
import com.tencent.tbs.log.Log;

import java.util.HashMap;
import java.util.Map;

final class ExtraMessageCallback extends CrashReport.CrashHandleCallback
{
  // Attaches the WebView's crash extra message to the crash report
  @Override
  public synchronized Map onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack)
  {
    // Starts empty, so the map still holds a string if the class lookup throws or the call fails.
    String extraMessage = "";
    try
    {
      Object result = TBSBuglyManager.invokeStatic(Class.forName("com.tencent.smtt.sdk.WebView"), "getCrashExtraMessage", new Class[] { Context.class }, new Object[] { TBSBuglyManager.appContext });
      // invokeStatic swallows its own failures and returns null, which fails this test and keeps
      // the empty default.
      if (result instanceof String)
        extraMessage = (String)result;
    }
    catch (Throwable t)
    {
      Log.i(TBSBuglyManager.TAG, "onCrashHandleStart extraMsg = " + extraMessage);
    }
    Log.i(TBSBuglyManager.TAG, "onCrashHandleStart extraMsg = " + extraMessage);
    HashMap extras = new HashMap();
    extras.put("extraMessage", extraMessage);
    return extras;
  }

  @Override
  public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack)
  {
    return null;
  }
}
