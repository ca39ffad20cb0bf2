/*
 * Runs the class under Robolectric from system properties. token, env and render build the config;
 * with an empty token the activity opens without one, any toast is printed and the run stops. An
 * optional kernel download is then polled to a final status. Each line of the messages file is
 * replayed as a bridge message, a widget insert or removal, or a wait, and every script evaluated
 * afterwards is printed, along with the native video views whenever they change. At the end it
 * idles past the delayed cache setup and lists the .log files in the app's files directory, with
 * input lines prefixed > and scripts <.
 */
package com.tencent.tcic;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.video.dispatch.VideoStatusDispatcher;

import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tcic.observer.OnVideoStatusChangedListener;
import com.tencent.tcic.pages.TCICClassActivity;
import com.tencent.tcic.widgets.TCICTRTCVideoView;
import com.tencent.tiw.cache.TIWCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
        // Any render value other than "native", including none, selects same-layer mode.
        TCICClassConfig config = token.isEmpty() ? null : ClassroomHarness.config(token,
                System.getProperty("env", ""), !"native".equals(System.getProperty("render", "samelayer")));
        TCICClassActivity activity = ClassroomHarness.open(config).get();
        // Printed before the config check, so a toast shown while opening without a config is
        // still reported.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (config == null) {
            return;
        }
        if (!x5Url.isEmpty()) {
            installKernel(activity, x5Url, System.getProperty("x5Md5Url", ""));
        }
        VideoStatusDispatcher.getInstance().addListener(new OnVideoStatusChangedListener() {
            @Override
            public void onCameraEnable(boolean enable) {
                System.out.println("status: camera " + enable);
            }

            @Override
            public void onMicEnable(boolean enable) {
                System.out.println("status: mic " + enable);
            }
        });
        // Class exit and custom messages from the class are printed as they arrive.
        TCICManager.getInstance().addTCICEventListener(events);
        String url = ClassroomHarness.loadedUrl();
        System.out.println("page: " + url);
        String messages = System.getProperty("messages", "");
        String views = "";
        if (!messages.isEmpty()) {
            for (String line : Files.readAllLines(new File(messages).toPath(), StandardCharsets.UTF_8)) {
                // Blank lines and lines starting with # are skipped.
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // Taken before the action, so scripts caused by a widget line or a wait are
                // printed too.
                int before = RecordingWebViewShadow.SCRIPTS.size();
                if (line.startsWith("widget ")) {
                    widget(line.split(" "));
                } else if (line.startsWith("wait ")) {
                    // "wait N" idles the main looper for N seconds; substring(5) drops the "wait "
                    // prefix.
                    shadowOf(Looper.getMainLooper()).idleFor(Integer.parseInt(line.substring(5).trim()), TimeUnit.SECONDS);
                } else {
                    ClassroomHarness.send(line);
                }
                // replies that come from other threads (host lookup, HTTP)
                Thread.sleep(200);
                ClassroomHarness.idle();
                List<String> calls = RecordingWebViewShadow.SCRIPTS;
                for (String js : calls.subList(before, calls.size())) {
                    System.out.println("< " + js);
                }
                // The previous text is passed back in, so the views print only when their keys or
                // positions change.
                views = printVideoViews(activity, views);
            }
        }
        if (activity.isFinishing()) {
            System.out.println("activity: finishing");
        }
        // the web view manager sets up the offline cache 3 s after the class took its web view
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        System.out.println("cache: " + TIWCacheManager.getInstance(activity).getResourcePath(url));
        // listFiles returns null when the directory cannot be listed; the loop then iterates an
        // empty array.
        File[] logs = RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.endsWith(".log"));
        for (File log : logs == null ? new File[0] : logs) {
            System.out.println("log: " + log + " (" + Files.readAllLines(log.toPath()).size() + " lines)");
        }
    }

    /** Points the kernel download at the given files and prints what the activity's TBS layout shows meanwhile. */
    private static void installKernel(TCICClassActivity activity, String url, String md5Url) throws Exception {
        ((TextView) activity.findViewById(R.id.tv_tips)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("tbs: " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TCICManager manager = TCICManager.getInstance();
        // The kernel file is stored under a fixed name in the activity's files directory.
        manager.updateX5Core(url, md5Url, new File(activity.getFilesDir(), TCICConstants.X5CORE_FILE_NAME).getPath());
        int status = manager.getX5CoreStatus();
        // Polls up to 100 times at 100 ms, about 10 s, stopping at install success, download error
        // or install error. Whatever status it reached is printed either way.
        for (int i = 0; i < 100 && status != TCICConstants.X5CORE_STATUS_INSTALL_SUCCESS
                && status != TCICConstants.X5CORE_STATUS_DOWNLOAD_ERROR
                && status != TCICConstants.X5CORE_STATUS_INSTALL_ERROR; i++) {
            Thread.sleep(100);
            ClassroomHarness.idle();
            status = manager.getX5CoreStatus();
        }
        ClassroomHarness.idle();
        System.out.println("tbs: status " + status + ", layout " + (activity.findViewById(R.id.layout_tbs)
                .getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }

    /**
     * Keyed by user and stream type, so a remove line finds the widget its add line returned.
     */
    private final Map<String, IEmbeddedWidget> widgets = new HashMap<>();

    /**
     * "widget add USER STREAM_TYPE L T R B" / "widget remove USER STREAM_TYPE": what the web kernel does when the page
     * adds or removes a tcic-video element (same-layer mode).
     */
    private void widget(String[] words) {
        WebView web = ClassroomHarness.container().webView;
        // For example, "widget add u1 0 10 20 330 200" stores key "u1_0" with a Rect of left 10,
        // top 20, right 330 and bottom 200.
        String key = words[2] + "_" + words[3];
        if ("add".equals(words[1])) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("userid", words[2]);
            attributes.put("streamtype", words[3]);
            widgets.put(key, web.insertEmbeddedWidget("tcic-video", attributes, new Rect(Integer.parseInt(words[4]),
                    Integer.parseInt(words[5]), Integer.parseInt(words[6]), Integer.parseInt(words[7]))));
        } else {
            web.removeEmbeddedWidget(widgets.remove(key));
        }
    }

    /** Native mode: prints the video views in the container and where they stand, when that changed. */
    private static String printVideoViews(TCICClassActivity activity, String before) {
        ViewGroup box = activity.findViewById(R.id.tcic_video_container);
        StringBuilder now = new StringBuilder();
        // The container may be absent, and then nothing is listed.
        for (int i = 0; box != null && i < box.getChildCount(); i++) {
            // Every child of the container is cast to the video view type.
            TCICTRTCVideoView view = (TCICTRTCVideoView) box.getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            now.append("view: ").append(view.getKey()).append(" at ").append(lp.leftMargin).append(',')
                    .append(lp.topMargin).append(" size ").append(lp.width).append('x').append(lp.height).append('\n');
        }
        if (!now.toString().equals(before)) {
            // When views existed before and none remain, "view: none" marks the change.
            System.out.print(now.length() == 0 ? "view: none\n" : now);
        }
        return now.toString();
    }

    /** What the host app hears from the class. */
    private final TCICEventListener events = new TCICEventListener() {
        @Override
        public void onClassExited() {
            System.out.println("event: class exited");
        }

        @Override
        public void onRecvCustomMessage(String message) {
            System.out.println("event: custom message " + message);
        }
    };
}
