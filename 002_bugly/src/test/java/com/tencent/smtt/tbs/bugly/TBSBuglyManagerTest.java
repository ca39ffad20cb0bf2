package com.tencent.smtt.tbs.bugly;

import static org.junit.Assert.*;

import com.tencent.bugly.tbscore.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** initBugly sets up crash reporting once; a posted exception carries the web kernel's extra message. */
@RunWith(RobolectricTestRunner.class)
public class TBSBuglyManagerTest {

    @Test
    public void initOnceAndReportWithExtraMessage() {
        TBSBuglyManager.initBugly(RuntimeEnvironment.getApplication(), "/so", "1.0", "x");
        CrashReport.UserStrategy strategy = CrashReport.strategy;
        assertEquals("/so" + File.separator + "libBugly-tbscore.so", strategy.libBuglySOFilePath);
        assertFalse(strategy.buglyLogUpload);
        assertFalse(strategy.enableUserInfo);
        assertTrue(strategy.recordUserInfoOnceADay);
        assertTrue(strategy.crashHandleCallback instanceof ExtraMessageCallback);
        // The value joins the last argument and the version: x and 1.0 give x.1.0.
        assertEquals("x.1.0", CrashReport.sdkExtraData.get("<BUGLY_APP_ID>"));
        assertEquals("x", CrashReport.sdkExtraData.get("<BUGLY_APP_ID_2>"));
        assertSame(RuntimeEnvironment.getApplication(), CrashReport.appContext);

        // A second call with other path, version and id must keep the first setup, strategy object
        // included.
        TBSBuglyManager.initBugly(RuntimeEnvironment.getApplication(), "/other", "2.0", "y");
        assertSame(strategy, CrashReport.strategy);
        assertEquals("x.1.0", CrashReport.sdkExtraData.get("<BUGLY_APP_ID>"));

        int before = CrashReport.reports.size();
        TBSBuglyManager.postCathcedException(new IllegalStateException("boom"));
        CrashReport.Report report = CrashReport.reports.get(before);
        assertEquals("boom", report.errorMessage);
        // In this test environment the callback reports no kernel and 0 web views.
        assertEquals("core=none; webviews=0", report.extraMessage.get("extraMessage"));
    }
}
