/*
 * Covers two monitors. trtc bridge messages that turn the camera and mic on and off must reach
 * VideoStatusDispatcher listeners. SystemStateManager.connected must follow connectivity
 * broadcasts. The first test resets ClassroomState after opening the class, so state left by
 * earlier tests cannot change what is dispatched. The second swaps the shadow
 * ConnectivityManager's network before each broadcast.
 */
package com.tencent.tcic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.classroom.ClassroomState;
import app.video.dispatch.VideoStatusDispatcher;

import com.tencent.tcic.observer.OnVideoStatusChangedListener;
import com.tencent.tcic.system.SystemStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Camera/mic changes fanned out by VideoStatusDispatcher; network state kept by SystemStateManager. */
@RunWith(RobolectricTestRunner.class)
public class StateMonitorTest {

    /**
     * Builds a trtc-module message. The callback name is fixed because replies are not checked.
     */
    private static String trtc(String action, String params) {
        return "{\"head\":{\"module\":\"trtc\",\"action\":\"" + action + "\"},\"params\":" + params + ",\"callback\":\"cb\"}";
    }

    @Test
    public void dispatcherHearsCameraAndMicFromBridge() {
        ClassroomHarness.open(ClassroomHarness.config(ClassroomHarness.token("{\"class_id\":42}"), null, false));
        ClassroomState.getInstance().reset();
        List<String> events = new ArrayList<>();
        OnVideoStatusChangedListener listener = new OnVideoStatusChangedListener() {
            @Override
            public void onCameraEnable(boolean enable) {
                events.add("camera " + enable);
            }

            @Override
            public void onMicEnable(boolean enable) {
                events.add("mic " + enable);
            }
        };
        VideoStatusDispatcher.getInstance().addListener(listener);
        try {
            // The sequence mirrors a class: init, enter the room as role 20, turn preview and
            // audio on and off, then uninit. Only the four on/off steps produce events, in this
            // order.
            ClassroomHarness.send(trtc("initSDK", "{}"));
            ClassroomHarness.send(trtc("enterRoom",
                    "{\"classId\":42,\"sdkAppId\":1400000,\"userId\":\"u1\",\"userSig\":\"sig\",\"role\":20}"));
            ClassroomHarness.send(trtc("startLocalPreview", "{\"front\":true}"));
            ClassroomHarness.send(trtc("stopLocalPreview", "{}"));
            ClassroomHarness.send(trtc("startLocalAudio", "{\"quality\":2}"));
            ClassroomHarness.send(trtc("stopLocalAudio", "{}"));
            ClassroomHarness.send(trtc("uninitSDK", "{}"));
        } finally {
            // Removed in finally, so a failing send cannot leave the listener on the singleton.
            VideoStatusDispatcher.getInstance().removeListener(listener);
        }
        assertEquals("[camera true, camera false, mic true, mic false]", events.toString());
    }

    private static void changed(Context app) {
        // Broadcasts the connectivity action and then runs queued work, so the receiver has
        // updated the state before the assertion.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ClassroomHarness.idle();
    }

    @Test
    public void networkStateFollowsConnectivityBroadcast() {
        ClassroomHarness.startSdk(); // TCICManager.init starts the monitoring
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network counts as disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        changed(app);
        assertFalse(SystemStateManager.connected);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        changed(app);
        assertTrue(SystemStateManager.connected);

        // Clearing all networks also reads as disconnected, not only a null active network.
        shadowOf(cm).clearAllNetworks();
        changed(app);
        assertFalse(SystemStateManager.connected);
    }
}
