/*
 * Checks that log lines reach files. Logger, set up with a TIWLoggerConfig that points at a cache
 * subfolder, writes a formatted warning and a session header into files prefixed with the business
 * name. The cache manager's setConfig writes a timed entry under tiwcache/log inside its resource
 * folder. readAll joins every matching .log file in a folder, so the assertions hold however lines
 * are split across files.
 */
package com.tencent.tcic;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.tcic.common.log.Logger;
import com.tencent.tiw.cache.TIWCacheConfig;
import com.tencent.tiw.cache.TIWCacheManager;
import com.tencent.tiw.logger.TIWLoggerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The SDK facade and the cache's action timing write through TIWLogger into files under the set folder. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void facadeLinesAndTimedActionsLandInLogFiles() throws Exception {
        File dir = new File(app.getCacheDir(), "logs");
        TIWLoggerConfig config = new TIWLoggerConfig();
        config.business = "tcic_sdk";
        config.fileDir = dir.getPath();
        try {
            Logger.initLogger(app, config);
            Logger.w("ClassTag", "enterRoom", "roomId=7", -3, "denied");
            String log = readAll(dir, "tcic_sdk_");
            // The five arguments appear as tag, action, param, code and desc in the written line.
            assertTrue(log, log.contains("[W][ClassTag] enterRoom param=roomId=7 code=-3 desc=denied"));
            // The session header carries a 36-character hex-and-dash id, a random number and the
            // business name.
            assertTrue(log, log.matches("(?s).*\\[session] session=[0-9a-f-]{36}, random=\\d+, business=tcic_sdk.*"));
        } finally {
            Logger.initLogger(app); // back to the default folder for the other tests
        }

        TIWCacheManager cache = TIWCacheManager.getInstance(app);
        // The instance is destroyed and fetched again, so the singleton takes this test's config
        // instead of keeping one from an earlier test.
        cache.destroyInstance();
        cache = TIWCacheManager.getInstance(app);
        TIWCacheConfig cacheConfig = new TIWCacheConfig();
        cacheConfig.resourceDir = dir.getPath();
        cacheConfig.userId = "u9";
        cache.setConfig(cacheConfig); // logStart/logEnded around the whole call
        String cacheLog = readAll(new File(dir, "tiwcache/log"), "tiw_cache_");
        // The entry is logged at info level with tag native; it shows the config's userId in its
        // params and ends with the trace name and a cost in milliseconds.
        assertTrue(cacheLog, cacheLog.matches("(?s).*\\[I]\\[native] setConfig param=[^\\n]*userId=u9[^\\n]*"
                + " trace=setConfig cost=\\d+ms.*"));
    }

    private static String readAll(File dir, String prefix) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Only files with the given prefix and the .log extension are read, in whatever order
        // listFiles returns them.
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(".log"));
        for (File f : files) {
            sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
