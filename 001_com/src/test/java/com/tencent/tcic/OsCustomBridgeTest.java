/*
 * Sends JSON bridge messages to an opened class through ClassroomHarness.send and checks both
 * directions. Replies come back as scripts of the form callback(json), recorded by
 * RecordingWebViewShadow. Events reach a TCICEventListener registered on TCICManager. Each test
 * opens a class and adds the listener first, and removes the listener afterwards so later tests do
 * not add to heard.
 */
package com.tencent.tcic;

import static org.junit.Assert.*;

import com.tencent.tcic.pages.TCICClassActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** The page's os and custom actions and TCICManager's custom message to the page. */
@RunWith(RobolectricTestRunner.class)
public class OsCustomBridgeTest {
    /**
     * Events in arrival order, e.g. "exited" or "custom hi".
     */
    private final List<String> heard = new ArrayList<>();
    private final TCICEventListener listener = new TCICEventListener() {
        @Override
        public void onClassExited() {
            heard.add("exited");
        }

        @Override
        public void onRecvCustomMessage(String msg) {
            heard.add("custom " + msg);
        }
    };
    private TCICClassActivity activity;

    @Before
    public void openClass() {
        activity = ClassroomHarness.open(ClassroomHarness.config(ClassroomHarness.token("{\"class_id\":42}"), null, false)).get();
        TCICManager.getInstance().addTCICEventListener(listener);
    }

    @After
    public void removeListener() {
        TCICManager.getInstance().removeTCICEventListener(listener);
    }

    /**
     * Builds a message with head module os, the given action, raw params JSON and the name of the
     * callback the reply must call.
     */
    private static String os(String action, String params, String callback) {
        return "{\"head\":{\"module\":\"os\",\"action\":\"" + action + "\"},\"params\":" + params
                + ",\"callback\":\"" + callback + "\"}";
    }

    /**
     * Finds the first script that calls the callback and parses its single argument by cutting off
     * "name(" and the closing parenthesis. Returns null while no script matches.
     */
    private static JSONObject reply(List<String> scripts, String callback) throws Exception {
        for (String js : scripts) {
            if (js.startsWith(callback + "(")) {
                return new JSONObject(js.substring(callback.length() + 1, js.length() - 1));
            }
        }
        return null;
    }

    @Test
    public void osActionsReply() throws Exception {
        JSONObject nativeParams = reply(ClassroomHarness.send(os("getNativeParams", "{}", "onNativeParams")), "onNativeParams");
        assertEquals(0, nativeParams.getInt("error"));
        assertEquals("android", nativeParams.getJSONObject("params").getString("os"));
        assertEquals("1.3.5.10", nativeParams.getJSONObject("params").getString("sdkVersion"));

        JSONObject auth = reply(ClassroomHarness.send(os("checkNetworkPermission", "{}", "onAuth")), "onAuth");
        assertTrue(auth.getJSONObject("params").getBoolean("networkAuth"));

        // The lookup runs on its own thread and answers through a main-thread handler.
        ClassroomHarness.send(os("getHostAddress", "{\"host\":\"localhost\"}", "onHostAddress"));
        JSONObject host = null;
        // Polls up to 100 times at 20 ms intervals, running queued work each time, because the
        // reply only appears once the handler's message has run.
        for (int i = 0; i < 100 && host == null; i++) {
            Thread.sleep(20);
            ClassroomHarness.idle();
            host = reply(RecordingWebViewShadow.SCRIPTS, "onHostAddress");
        }
        assertNotNull(host);
        assertEquals(0, host.getInt("error"));
        // Only checks that the address is loopback, so either an IPv4 or an IPv6 answer passes.
        assertTrue(InetAddress.getByName(host.getJSONObject("params").getString("ip")).isLoopbackAddress());
    }

    @Test
    public void closeWebViewExitsClass() {
        ClassroomHarness.send(os("closeWebView", "{}", "onClosed"));
        // closeWebView both tells listeners that the class exited and finishes the activity.
        assertTrue(heard.contains("exited"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customMessagesBothWays() {
        ClassroomHarness.send("{\"head\":{\"module\":\"custom\",\"action\":\"sendCustomMsg\"},\"params\":{\"message\":\"hi\"}}");
        // sendCustomMsg in the custom module hands the message text to onRecvCustomMessage.
        assertEquals("[custom hi]", heard.toString());

        // Not registered yet: nothing evaluated.
        int before = RecordingWebViewShadow.SCRIPTS.size();
        TCICManager.getInstance().sendCustomMessage("x");
        ClassroomHarness.idle();
        assertEquals(before, RecordingWebViewShadow.SCRIPTS.size());

        // Registers onCustomMessage as the page function that receives custom messages.
        ClassroomHarness.send("{\"head\":{\"module\":\"custom\",\"action\":\"registerCustomRecvCb\"},\"params\":{\"func\":\"onCustomMessage\"}}");
        TCICManager.getInstance().sendCustomMessage("x");
        ClassroomHarness.idle();
        // After registration, the message reaches that function as a quoted JSON string argument.
        assertTrue(RecordingWebViewShadow.SCRIPTS.contains("onCustomMessage(\"x\")"));
    }
}
