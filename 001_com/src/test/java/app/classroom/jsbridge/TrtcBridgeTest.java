/*
 * Drives the trtc bridge module end to end under Robolectric. Each test opens the class activity
 * through ClassroomHarness, registers the page callbacks, calls initSDK, then sends bridge
 * messages and parses the JavaScript calls the SDK evaluates back into the page. The shared engine
 * instance is destroyed before and after every test. The HTTP handler singleton is swapped for one
 * that captures heartbeat POSTs and their reply callback, so tests can answer as the server would.
 * Time moves by idling the main looper in 2 s steps, one engine statistics tick each, and recorded
 * scripts are sliced from an index taken beforehand.
 */
package app.classroom.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.tcic.ClassroomHarness;
import com.tencent.tcic.RecordingWebViewShadow;
import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.callback.Callback;
import com.tencent.tcic.common.http.HttpHandler;
import com.tencent.tcic.common.http.HttpRequest;
import com.tencent.tcic.core.trtc.ScreenCaptureService;
import com.tencent.tcic.pages.TCICClassActivity;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCStatistics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The bridge, the trtc module and the background heartbeat, driven as the page and Android do. */
@RunWith(RobolectricTestRunner.class)
public class TrtcBridgeTest {
    /**
     * The payload carries class 100 and user u1, which match the enterRoom params and the classId
     * checked in the heartbeat body.
     */
    private static final String TOKEN = ClassroomHarness.token("{\"school_id\":1,\"class_id\":100,\"user_id\":\"u1\"}");

    /**
     * Kept so the background tests can pause, stop and restart the activity.
     */
    private ActivityController<TCICClassActivity> controller;
    /**
     * Heartbeat POSTs in the order they were sent; the tests count them to check the interval.
     */
    private final List<HttpRequest> heartbeats = new ArrayList<>();
    /**
     * Only the latest heartbeat's callback: each captured POST overwrites it, so a test always
     * answers the most recent heartbeat.
     */
    private Callback<String> heartbeatReply;
    /**
     * Restored in tearDown so the capturing handler does not stay installed after this class.
     */
    private HttpHandler savedHttp;

    @Before
    public void openClassAndInitEngine() {
        // Drops any engine instance an earlier test left behind before the class is opened.
        TRTCCloud.destroySharedInstance();
        savedHttp = HttpHandler.INSTANCE;
        // The heartbeat host is fixed in the code: keep the POST at the handler, off the network.
        HttpHandler.INSTANCE = new HttpHandler() {
            @Override
            public void sendPostRequest(HttpRequest request, Callback<String> callback) {
                // Only heartbeat URLs are recorded. Any other POST is swallowed without calling
                // its callback, so its caller never gets a reply.
                if (request.getUrl().contains("/member/heartbeat?")) {
                    heartbeats.add(request);
                    heartbeatReply = callback;
                }
            }
        };
        // The "test" env is what makes the heartbeat URL use the test API host that the URL
        // pattern later expects; false turns same-layer rendering off.
        controller = ClassroomHarness.open(ClassroomHarness.config(TOKEN, "test", false));
        // Registered before initSDK. It maps the engine events onStatistics and
        // onScreenCaptureStarted to the page functions fnStats and fnShare, which call() then
        // looks for.
        send("registerCallBacks", "{\"callbacks\":{\"onStatistics\":\"fnStats\",\"onScreenCaptureStarted\":\"fnShare\"}}", "");
        send("initSDK", "{}", "");
    }

    @After
    public void tearDown() {
        HttpHandler.INSTANCE = savedHttp;
        TRTCCloud.destroySharedInstance();
    }

    /**
     * Wraps the params in a message whose head carries module trtc and the action, and joins the
     * scripts evaluated meanwhile with newlines, one script per line. That is the format call()
     * splits on.
     */
    private static String send(String action, String params, String callback) {
        return String.join("\n", ClassroomHarness.send("{\"head\":{\"module\":\"trtc\",\"action\":\"" + action
                + "\"},\"params\":" + params + ",\"callback\":\"" + callback + "\"}"));
    }

    private static String enterRoom() {
        // Role 20 and appScene 1 set here are what switchRole later reports as fromRole and
        // appScene.
        return send("enterRoom", "{\"sdkAppId\":1400,\"classId\":100,\"userId\":\"u1\",\"userSig\":\"sig\",\"role\":20,\"appScene\":1}", "cbEnter");
    }

    /** The JSON passed to one page function. */
    private static JSONObject call(String scripts, String function) throws Exception {
        // Takes the first script shaped like function(...) and strips the name, the opening
        // parenthesis and the last character. For example, cbEnter({...}) yields the inner object,
        // so a script ending in anything after the closing parenthesis would not parse.
        for (String line : scripts.split("\n")) {
            if (line.startsWith(function + "(")) {
                return new JSONObject(line.substring(function.length() + 1, line.length() - 1));
            }
        }
        throw new AssertionError(function + " not called in: " + scripts);
    }

    /** Lets n statistics ticks of the engine pass (one every 2 s); returns the scripts evaluated meanwhile. */
    private static String ticks(int n) {
        int before = RecordingWebViewShadow.SCRIPTS.size();
        // Idling 2n seconds of main-looper time lets n statistics timers fire; for example,
        // ticks(3) advances 6 s.
        ShadowLooper.idleMainLooper(2L * n, TimeUnit.SECONDS);
        return scriptsSince(before);
    }

    private static String scriptsSince(int before) {
        // Runs the worker and main queues first, so scripts posted from the worker thread are
        // recorded before the slice is taken.
        ClassroomHarness.idle();
        List<String> all = RecordingWebViewShadow.SCRIPTS;
        return String.join("\n", all.subList(before, all.size()));
    }

    @Test
    public void enterRoomRepliesThroughItsCallbackAndBroadcastsClassEntered() throws Exception {
        // An array so the anonymous receiver can count into it.
        int[] entered = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                entered[0]++;
            }
        }, new IntentFilter("onClassEntered"));

        // The reply's head echoes module and action, error is 0 and params carry the userId that
        // entered.
        JSONObject reply = call(enterRoom(), "cbEnter");
        assertEquals("{\"module\":\"trtc\",\"action\":\"enterRoom\"} 0 u1", reply.getJSONObject("head") + " "
                + reply.getInt("error") + " " + reply.getJSONObject("params").getString("userId"));
        assertEquals(1, entered[0]);

        // A negative elapsed is a failed entry: its code is the reply's error, and no broadcast.
        int before = RecordingWebViewShadow.SCRIPTS.size();
        // Calls the engine listener directly, as the engine would. The reply still reaches
        // cbEnter, so the enterRoom callback stays known after its first reply.
        TCICManager.getInstance().getVideoManager().listener.onEnterRoom(-3316);
        assertEquals(-3316, call(scriptsSince(before), "cbEnter").getInt("error"));
        assertEquals(1, entered[0]);
        // exitRoom answers through its own callback with reason 0.
        assertEquals(0, call(send("exitRoom", "{}", "cbExit"), "cbExit").getJSONObject("params").getInt("reason"));
    }

    @Test
    public void engineEventsReachTheRegisteredFunctions() throws Exception {
        enterRoom();
        // The first tick after entering already delivers statistics to fnStats, tagged with the
        // local user.
        JSONObject stats = call(ticks(1), "fnStats");
        assertEquals("onStatistics", stats.getJSONObject("head").getString("action"));
        assertEquals("u1", stats.getJSONObject("params").getString("userId"));

        // One send yields two scripts: the fnShare event and the cbShare reply. It also starts
        // ScreenCaptureService, which the next assertion reads from the shadow application.
        String share = send("startScreenCapture", "{\"videoBitrate\":900,\"videoFps\":10}", "cbShare");
        assertEquals("onScreenCaptureStarted", call(share, "fnShare").getJSONObject("head").getString("action"));
        assertEquals(0, call(share, "cbShare").getInt("error"));
        assertEquals(ScreenCaptureService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // The reply reports the change from the role given at enterRoom (20) to 21, keeping
        // appScene 1.
        JSONObject role = call(send("switchRole", "{\"role\":21}", "cbRole"), "cbRole").getJSONObject("params");
        assertEquals(0, role.getInt("errCode"));
        assertEquals(1, role.getInt("appScene"));
        assertEquals("20 -> 21", role.getInt("fromRole") + " -> " + role.getInt("toRole"));
    }

    @Test
    public void getAudioVolumeReadsBackWhatWasSet() throws Exception {
        send("setAudioVolume", "{\"captureVolume\":30,\"playoutVolume\":40}", "");
        assertEquals("{\"captureVolume\":30,\"playoutVolume\":40}", call(send("getAudioVolume",
                "{\"captureVolume\":true,\"playoutVolume\":true}", "cbGet"), "cbGet").getJSONObject("params").toString());
    }

    @Test
    public void unsetValuesLeaveVolumesAndPreviewUnchanged() throws Exception {
        send("setAudioVolume", "{\"captureVolume\":30,\"playoutVolume\":40}", "");
        // A value of -1 and a missing key both mean unset. Capture stays 30 and playout becomes
        // 70, and the empty message after it changes nothing.
        send("setAudioVolume", "{\"captureVolume\":-1,\"playoutVolume\":70}", "");
        send("setAudioVolume", "{}", "");
        JSONObject volumes = call(send("getAudioVolume", "{\"captureVolume\":true,\"playoutVolume\":true}", "cbGet"), "cbGet");
        assertEquals("{\"captureVolume\":30,\"playoutVolume\":70}", volumes.getJSONObject("params").toString());
        // Only the volumes asked for are answered.
        assertEquals("{\"playoutVolume\":70}", call(send("getAudioVolume", "{\"playoutVolume\":true}", "cb"), "cb")
                .getJSONObject("params").toString());

        send("setLocalPreviewParams", "{\"fillMode\":1,\"viewRotation\":2,\"encoderRotation\":3,\"mirrorType\":2,\"gSensorMode\":1}", "");
        // fillMode -1 is skipped, so localFillMode keeps 1; encoderMirror is applied, and the
        // other fields from the first call remain.
        send("setLocalPreviewParams", "{\"fillMode\":-1,\"encoderMirror\":true}", "");
        TRTCCloud cloud = TCICManager.getInstance().getVideoManager().getCloud();
        for (String[] field : new String[][]{{"localFillMode", "1"}, {"localRotation", "2"}, {"encoderRotation", "3"},
                {"localMirror", "2"}, {"gSensorMode", "1"}, {"encoderMirror", "true"}}) {
            // Reads the engine's fields by reflection. Casting to Object makes ints and booleans
            // both compare as text, for example "true".
            assertEquals(field[0], field[1], String.valueOf((Object) ReflectionHelpers.getField(cloud, field[0])));
        }
    }

    @Test
    public void badMessagesAreLoggedAndDroppedAndTheBridgeGoesOn() {
        // Malformed JSON, an unknown module, an unknown action, a missing head and a non-numeric
        // role.
        String[] bad = {
                "{not json",
                "{\"head\":{\"module\":\"nope\",\"action\":\"initSDK\"},\"callback\":\"cb\"}",
                "{\"head\":{\"module\":\"trtc\",\"action\":\"nope\"},\"callback\":\"cb\"}",
                "{\"params\":{},\"callback\":\"cb\"}",
                "{\"head\":{\"module\":\"trtc\",\"action\":\"switchRole\"},\"params\":{\"role\":\"x\"},\"callback\":\"cb\"}",
        };
        for (String message : bad) {
            // Cleared per message, so a warning logged for an earlier message cannot satisfy this
            // one.
            ShadowLog.clear();
            // Each bad message evaluates no script at all, and logs at WARN or above under the
            // bridge's or the router's tag.
            assertEquals(message, 0, ClassroomHarness.send(message).size());
            assertTrue(message, ShadowLog.getLogs().stream().anyMatch(l -> l.type >= Log.WARN
                    && (l.tag.equals(JsBridge.TAG) || l.tag.equals(TRTCMsgRouter.TAG))));
        }
        // Head and params may also come as JSON text.
        List<String> reply = ClassroomHarness.send("{\"head\":\"{\\\"module\\\":\\\"trtc\\\",\\\"action\\\":\\\"getSDKVersion\\\"}\","
                + "\"params\":\"{}\",\"callback\":\"cbVersion\"}");
        // Head and params given as strings are parsed like objects, and the single reply starts
        // with the echoed head and error 0.
        assertEquals(1, reply.size());
        assertTrue(reply.get(0), reply.get(0).startsWith("cbVersion({\"head\":{\"module\":\"trtc\",\"action\":\"getSDKVersion\"},\"error\":0"));
    }

    @Test
    public void statisticsKeepOnlyStreamsThatCarrySomething() throws Exception {
        enterRoom();
        TRTCStatistics stats = new TRTCStatistics();
        stats.localArray.add(local(0, 500, 48, 640));   // main with video
        stats.localArray.add(local(1, 0, 0, 320));      // small, no bitrate: not in RtcInfos
        stats.localArray.add(local(0, 0, 48, 0));       // audio only, no size: not in localStatistics
        // Stream type 2 is sub and carries video, u3 is audio only, and u4 carries nothing. All
        // three still appear in remoteStatistics.
        stats.remoteArray.add(remote("u2", 2, 800, 0, 1280));
        stats.remoteArray.add(remote("u3", 0, 0, 32, 640));
        stats.remoteArray.add(remote("u4", 1, 0, 0, 0));

        int before = RecordingWebViewShadow.SCRIPTS.size();
        TCICManager.getInstance().getVideoManager().listener.onStatistics(stats);
        JSONObject event = call(scriptsSince(before), "fnStats").getJSONObject("params").getJSONObject("statistics");
        // The two local entries with a width are kept, 640 and then 320; the audio-only one with
        // width 0 is dropped.
        assertEquals(2, event.getJSONArray("localStatistics").length());
        assertEquals(320, event.getJSONArray("localStatistics").getJSONObject(1).getInt("width"));
        assertEquals(3, event.getJSONArray("remoteStatistics").length());

        // RtcInfos keeps entries that have a bitrate. Video gives a main or sub entry with its
        // size, and audio alone gives "audio" with "0x0". The small stream without bitrate and u4
        // are left out.
        assertEquals("[{\"UserId\":\"u1\",\"Resolution\":\"640x360\",\"StreamType\":\"main\"},"
                        + "{\"UserId\":\"u1\",\"Resolution\":\"0x0\",\"StreamType\":\"audio\"},"
                        + "{\"UserId\":\"u2\",\"Resolution\":\"1280x720\",\"StreamType\":\"sub\"},"
                        + "{\"UserId\":\"u3\",\"Resolution\":\"0x0\",\"StreamType\":\"audio\"}]",
                call(send("getTRTCStats", "{}", "cbStats"), "cbStats").getJSONObject("params").getJSONArray("RtcInfos").toString());
    }

    private static TRTCStatistics.TRTCLocalStatistics local(int type, int video, int audio, int width) {
        TRTCStatistics.TRTCLocalStatistics stats = new TRTCStatistics.TRTCLocalStatistics();
        stats.streamType = type; stats.videoBitrate = video; stats.audioBitrate = audio;
        // Height is width*9/16: 640 gives 360 and 1280 gives 720, matching the expected
        // resolutions.
        stats.width = width; stats.height = width * 9 / 16;
        return stats;
    }

    private static TRTCStatistics.TRTCRemoteStatistics remote(String user, int type, int video, int audio, int width) {
        TRTCStatistics.TRTCRemoteStatistics stats = new TRTCStatistics.TRTCRemoteStatistics();
        stats.userId = user; stats.streamType = type; stats.videoBitrate = video; stats.audioBitrate = audio;
        stats.width = width; stats.height = width * 9 / 16;
        return stats;
    }

    @Test
    public void inTheBackgroundTicksPostHeartbeatsAndMuteRemoteAudioAfterTheTimeout() throws Exception {
        enterRoom();
        ticks(1);
        assertEquals("foreground: no heartbeat", 0, heartbeats.size());
        // Pausing and stopping the activity is what sets the config's background flag.
        controller.pause().stop();
        assertTrue(TCICManager.getInstance().getConfig().background);

        // In the background, each tick posts one heartbeat at the default interval.
        ticks(1);
        assertEquals(1, heartbeats.size());
        HttpRequest request = heartbeats.get(0);
        // The URL carries a numeric random value and the class token, with its dots escaped for
        // the regex.
        assertTrue(request.getUrl(), request.getUrl().matches(
                "https://tcic-api-test\\.[^/]+/v1/member/heartbeat\\?random=\\d+&token=" + TOKEN.replace(".", "\\.")));
        JSONObject body = new JSONObject(new String(request.getData()));
        assertEquals(100, body.getInt("classId"));
        JSONObject report = new JSONObject(body.getString("state_report"));
        assertEquals("", report.getString("Role"));
        assertTrue(report.has("RtcInfos"));

        // Counting from enterRoom, including the foreground tick, this is tick 7, so audio is not
        // muted yet; the eighth tick mutes it.
        ticks(5);
        assertFalse("7 ticks: not yet", muted());
        ticks(1);
        assertTrue("8 ticks: remote audio muted", muted());
        // Seven background ticks, one heartbeat each.
        assertEquals(7, heartbeats.size());

        // Returning to the foreground unmutes and stops the heartbeats, so the count stays at 7.
        controller.restart();
        assertFalse("foreground unmutes", muted());
        ticks(1);
        assertEquals(7, heartbeats.size());
    }

    @Test
    public void heartbeatIntervalComesFromTheReplyAndClassHeartBeatResetsTheCount() {
        enterRoom();
        controller.pause().stop();
        ticks(1);
        // An interval of 6000 ms at 2 s per tick means the next heartbeat comes 3 ticks after this
        // one.
        heartbeatReply.onSuccess("{\"error_code\":0,\"interval\":6000}");
        ticks(2);
        assertEquals("interval 6000 ms is 3 ticks", 1, heartbeats.size());
        ticks(1);
        assertEquals(2, heartbeats.size());
        // A reply with a nonzero error_code is ignored, so 6000 ms stays in force and the next
        // heartbeat again waits 3 ticks.
        heartbeatReply.onSuccess("{\"error_code\":1,\"interval\":2000}");
        ticks(3);
        assertEquals("a failed reply keeps the interval", 3, heartbeats.size());

        // This is the eighth tick since enterRoom, so remote audio mutes as in the previous test.
        ticks(1);
        assertTrue(muted());
        send("classHeartBeat", "{}", "");
        assertFalse("classHeartBeat unmutes", muted());
        // After classHeartBeat the count starts again: seven ticks stay unmuted and the eighth
        // mutes.
        ticks(7);
        assertFalse("and restarts the count", muted());
        ticks(1);
        assertTrue(muted());
    }

    private static boolean muted() {
        // Reads the video manager's flag directly instead of querying the engine.
        return TCICManager.getInstance().getVideoManager().audioMuted;
    }
}
