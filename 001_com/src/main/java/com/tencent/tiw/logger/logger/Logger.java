package com.tencent.tiw.logger.logger;

import com.tencent.tiw.cache.util.Util;
import com.tencent.tiw.logger.TIWLogParam;
import com.tencent.tiw.logger.TIWLoggerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Formats log lines and appends them to "<fileDir>/<business>_<yyyyMMdd>.log"; no file is written while
 * no config with a fileDir is set. Console output is left to the caller (TIWLoggerImpl).
 */
public class Logger {

    /**
     * One random number per process, shared by every logger.
     */
    private static final String GLOBAL_RANDOM = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));

    private static final String[] LEVELS = {"", "D", "I", "W", "E", "C"};

    /**
     * One per Logger instance, while GLOBAL_RANDOM is shared. Two loggers in one process log the
     * same random with different sessions.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * A start is removed when logEnded takes it. A start never ended stays in the map.
     */
    private final Map<String, Long> startTimes = new HashMap<>();
    private TIWLoggerConfig config;

    /**
     * Takes the config; the next lines go to the file under its fileDir, which starts with a header
     * line of the session and device figures.
     */
    public synchronized void setConfig(TIWLoggerConfig config) {
        this.config = config;
        // config must not be null here, since its fields are read. Without a fileDir the header
        // line is dropped, not held for later.
        write(String.format(Locale.US,
                "[%s][session] session=%s, random=%s, business=%s, sdkAppId=%d, enterId=%d, roomId=%d, userId=%s, "
                        + "nativeSdkVersion=%s, webSdkVersion=%s, bundleId=%s, appVersion=%s, dev=%s, system=%s, "
                        + "androidSdk=%s, platform=%s",
                now(), sessionId, GLOBAL_RANDOM, config.business, config.sdkAppId, config.enterId, config.roomId,
                config.userId, config.nativeSdkVersion, config.webSdkVersion, config.bundleId, config.appVersion,
                Util.getDevType(), Util.getSystemVersion(), Util.getAndroidSdkVersion(), Util.getPlatform()));
    }

    /**
     * Remembers when the action with this trace id started.
     */
    public synchronized void logStart(String traceId) {
        startTimes.put(traceId, System.currentTimeMillis());
    }

    /**
     * Builds the line, with the time since logStart of the same trace id when there was one, writes it
     * to the file and returns it.
     */
    public synchronized String logEnded(String traceId, TIWLogParam param) {
        StringBuilder line = new StringBuilder();
        line.append('[').append(now()).append(']');
        // Levels 1 to 5 print as D, I, W, E, C. Any other value prints as its number, e.g. 7 as
        // "[7]".
        line.append('[').append(param.level >= 1 && param.level <= 5 ? LEVELS[param.level] : String.valueOf(param.level)).append(']');
        line.append('[').append(param.module).append("] ");
        line.append(param.actionName);
        if (!isEmpty(param.actionParam)) {
            line.append(" param=").append(param.actionParam);
        }
        if (!isEmpty(param.actionExt)) {
            line.append(" ext=").append(param.actionExt);
        }
        // Code and desc appear together when either is set.
        if (param.errorCode != 0 || !isEmpty(param.errorDesc)) {
            line.append(" code=").append(param.errorCode).append(" desc=").append(param.errorDesc);
        }
        if (!isEmpty(traceId)) {
            line.append(" trace=").append(traceId);
            // The start is removed, so the cost is given once. A second logEnded with the same id
            // gets none.
            Long start = startTimes.remove(traceId);
            if (start != null) {
                line.append(" cost=").append(System.currentTimeMillis() - start).append("ms");
            }
        }
        // Added after the trace part and before the stack, so the stack lines always come last.
        line.append(" availMem=").append(Util.getAvailableMemUsage()).append("MB");
        if (!isEmpty(param.errorStack)) {
            line.append('\n').append(param.errorStack.trim());
        }
        String text = line.toString();
        write(text);
        return text;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getGlobalRandom() {
        return GLOBAL_RANDOM;
    }

    /**
     * Called only from synchronized methods, so lines from different threads do not interleave in
     * the file.
     */
    private void write(String text) {
        if (config == null || isEmpty(config.fileDir)) {
            return;
        }
        File dir = new File(config.fileDir);
        dir.mkdirs();
        // Example: business "tcic" writes to tcic_<yyyyMMdd>.log and an empty business to
        // tiw_<yyyyMMdd>.log. The date is taken per line, so a session across midnight spans two
        // files.
        String name = (isEmpty(config.business) ? "tiw" : config.business) + "_"
                + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log";
        Writer writer = null;
        try {
            // Opened in append mode and closed for each line, so earlier lines are kept and
            // nothing stays open between calls.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name), true), "UTF-8");
            writer.write(text);
            writer.write('\n');
        } catch (IOException e) {
            android.util.Log.w("TIWLogger", "write log failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String now() {
        // A new formatter on each call, since SimpleDateFormat is not safe to share across
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
