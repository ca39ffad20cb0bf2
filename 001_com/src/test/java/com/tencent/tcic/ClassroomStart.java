package com.tencent.tcic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.tencent.tcic.pages.TCICClassActivity;
import com.tencent.tiw.cache.TIWCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start (see README): the host app's part under Robolectric. Starts the SDK, opens the class from a token, env and
 * render mode, then plays the page: feeds each line of the message file to the bridge and prints the JavaScript the SDK
 * calls back. Not in the default test run: its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomStart {

    @Test
    public void start() throws Exception {
        String token = System.getProperty("token", "");
        String x5Url = System.getProperty("x5Url", "");
        TCICClassConfig config = token.isEmpty() ? null : ClassroomHarness.config(token,
                System.getProperty("env", ""), !"native".equals(System.getProperty("render", "samelayer")));
        ClassroomHarness.startSdk();
        if (!x5Url.isEmpty()) {
            File core = new File(RuntimeEnvironment.getApplication().getFilesDir(), TCICConstants.X5CORE_FILE_NAME);
            TCICManager.getInstance().updateX5Core(x5Url, System.getProperty("x5Md5Url", ""), core.getPath());
        }
        TCICClassActivity activity = ClassroomHarness.launch(config).get();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (config == null) {
            return;
        }
        String tips = "";
        for (int i = 0; !x5Url.isEmpty() && i < 100 && !TCICManager.getInstance().isX5InstallSuccess(); i++) {
            Thread.sleep(100);
            ClassroomHarness.idle();
            String now = ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString();
            if (!now.equals(tips)) {
                System.out.println("tbs: " + (tips = now));
            }
        }
        if (!x5Url.isEmpty()) {
            System.out.println("tbs: status " + TCICManager.getInstance().getX5CoreStatus());
        }
        String url = ClassroomHarness.loadedUrl();
        System.out.println("page: " + url);
        String messages = System.getProperty("messages", "");
        if (!messages.isEmpty()) {
            for (String line : Files.readAllLines(new File(messages).toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                int before = RecordingWebViewShadow.SCRIPTS.size();
                ClassroomHarness.send(line);
                // replies that come from other threads (host lookup, HTTP)
                Thread.sleep(200);
                ClassroomHarness.idle();
                List<String> calls = RecordingWebViewShadow.SCRIPTS;
                for (String js : calls.subList(before, calls.size())) {
                    System.out.println("< " + js);
                }
            }
        }
        // the web view manager sets up the offline cache 3 s after the class took its web view
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        System.out.println("cache: " + TIWCacheManager.getInstance(activity).getResourcePath(url));
        File[] logs = RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.endsWith(".log"));
        for (File log : logs == null ? new File[0] : logs) {
            System.out.println("log: " + log + " (" + Files.readAllLines(log.toPath()).size() + " lines)");
        }
    }
}
