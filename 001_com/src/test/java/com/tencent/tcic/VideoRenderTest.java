/*
 * Checks that messages from the page place native video views. Each message is JSON with
 * head.module, head.action and params. In the native layout, addOrUpdateUserLayout adds a
 * TCICTRTCVideoView to the video container, or moves the existing one, under the key
 * userId_viewType, with dp sizes turned into pixels. removeUserLayout drops that view, and for the
 * local user it also turns the camera and mic off in ClassroomState. In same-layer mode, an
 * embedded tcic-video widget gets a SameLayerVideoView that draws into the widget's surface, and
 * the page's onAdd and onRemove are called. TextureGeometry's coordinates are also checked across
 * scale types, rotations and flip.
 */
package com.tencent.tcic;

import static com.tencent.tcic.ClassroomHarness.container;
import static com.tencent.tcic.ClassroomHarness.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;

import app.classroom.ClassroomState;
import app.video.gl.Rotation;
import app.video.gl.TextureGeometry;
import app.video.render.SameLayerVideoView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.tcic.widgets.TCICTRTCVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Video views placed by the page's layout calls, same-layer widgets, texture geometry. */
@RunWith(RobolectricTestRunner.class)
public class VideoRenderTest {
    /**
     * Opens the class for user me in class 7, then sends initSDK and registerRender. Their order
     * matters: the page's onAdd and onRemove names are known before any view exists.
     */
    private static android.app.Activity openClass(boolean sameLayer) {
        android.app.Activity activity = ClassroomHarness.open(ClassroomHarness.config(
                ClassroomHarness.token("{\"class_id\":7,\"user_id\":\"me\"}"), "test", sameLayer)).get();
        msg("trtc", "initSDK", "{}");
        msg("tcicui", "registerRender", "{\"addRender\":\"onAdd\",\"removeRender\":\"onRemove\"}");
        return activity;
    }

    /**
     * params is spliced in as raw text, so it must already be a valid JSON value such as {} or an
     * object.
     */
    private static void msg(String module, String action, String params) {
        send("{\"head\":{\"module\":\"" + module + "\",\"action\":\"" + action + "\"},\"params\":" + params + "}");
    }

    /**
     * viewType 0 is the camera stream, and the size is fixed at 160 by 90, so only the position
     * differs between calls.
     */
    private static void layout(String action, String user, int left, int top) {
        msg("tcicui", action, "{\"userId\":\"" + user + "\",\"viewType\":0,\"extInfo\":{\"left\":" + left
                + ",\"top\":" + top + ",\"width\":160,\"height\":90}}");
    }

    /**
     * Every child is cast to TCICTRTCVideoView, so any other view in the container throws
     * ClassCastException. Returns null when no key matches, for example after u2_0 is removed.
     */
    private static TCICTRTCVideoView view(FrameLayout box, String key) {
        for (int i = 0; i < box.getChildCount(); i++) {
            TCICTRTCVideoView view = (TCICTRTCVideoView) box.getChildAt(i);
            if (key.equals(view.getKey())) {
                return view;
            }
        }
        return null;
    }

    /**
     * The page gives dp and the margins are in pixels. At density 2, left 10 becomes leftMargin 20
     * and width 160 becomes 320, each value through Math.round.
     */
    private static void assertAt(FrameLayout box, String key, int left, int top) {
        float density = box.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view(box, key).getLayoutParams();
        assertArrayEquals(new int[]{Math.round(left * density), Math.round(top * density), Math.round(160 * density), Math.round(90 * density)},
                new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height});
    }

    @Test
    public void nativeLayoutPlacesMovesAndRemovesViews() {
        FrameLayout box = openClass(false).findViewById(R.id.tcic_video_container);
        // Entering the room and starting the local camera and mic sets the state that removing the
        // local layout later turns off.
        msg("trtc", "enterRoom", "{\"classId\":7,\"sdkAppId\":1,\"userId\":\"me\",\"userSig\":\"s\",\"role\":20}");
        msg("trtc", "startLocalPreview", "{\"front\":true}");
        msg("trtc", "startLocalAudio", "{\"quality\":2}");

        layout("addOrUpdateUserLayout", "u2", 10, 20);
        TCICTRTCVideoView remote = view(box, "u2_0");
        assertAt(box, "u2_0", 10, 20);
        // A second layout for the same key moves the existing view rather than adding another.
        layout("addOrUpdateUserLayout", "u2", 30, 40);
        assertSame(remote, view(box, "u2_0"));
        assertAt(box, "u2_0", 30, 40);
        layout("addOrUpdateUserLayout", "me", 0, 0);
        assertEquals(2, box.getChildCount());
        assertAt(box, "me_0", 0, 0);

        // Removing a remote user's view leaves the local camera and mic on.
        layout("removeUserLayout", "u2", 30, 40);
        assertEquals(null, view(box, "u2_0"));
        assertTrue(ClassroomState.getInstance().getCamera() && ClassroomState.getInstance().getMic());
        // Removing the local user's layout stops its camera and mic as well as removing the view.
        layout("removeUserLayout", "me", 0, 0);
        assertEquals(0, box.getChildCount());
        assertFalse(ClassroomState.getInstance().getCamera());
        assertFalse(ClassroomState.getInstance().getMic());

        // A layout without a position places the view once a position comes.
        msg("tcicui", "addOrUpdateUserLayout", "{\"userId\":\"u3\",\"viewType\":0}");
        layout("addOrUpdateUserLayout", "u3", 50, 60);
        assertAt(box, "u3_0", 50, 60);
    }

    @Test
    public void sameLayerWidgetGetsSurfaceAndTellsPage() throws Exception {
        openClass(true);
        WebView web = container().webView;
        Map<String, String> attributes = new HashMap<>();
        attributes.put("userid", "u2");
        // streamtype 1 becomes viewType 1, which is the key getVideoView looks up and the viewType
        // the page is told.
        attributes.put("streamtype", "1");
        WebView.EmbeddedWidget widget =
                (WebView.EmbeddedWidget) web.insertEmbeddedWidget("tcic-video", attributes, new Rect(0, 0, 320, 180));
        // Lets work posted by the widget client run before anything is checked.
        ClassroomHarness.idle();
        SameLayerVideoView video = (SameLayerVideoView) TCICManager.getInstance().getUiManager().getVideoView("u2", 1);
        // The renderer for stream 1 draws into the same Surface object the web kernel gave the
        // widget.
        assertSame(widget.surface, video.streamRenderers.get(1).surface);
        // The page is called through the addRender name given in registerRender.
        assertTrue(RecordingWebViewShadow.SCRIPTS.contains("onAdd({\"userId\":\"u2\",\"viewType\":1})"));

        web.removeEmbeddedWidget(widget);
        ClassroomHarness.idle();
        assertTrue(RecordingWebViewShadow.SCRIPTS.contains("onRemove({\"userId\":\"u2\",\"viewType\":1})"));

        // Leaving the engine ends the views' render threads.
        Thread renderThread = video.streamRenderers.get(1).renderThread;
        // uninitSDK must stop the render thread; join waits up to 5 seconds before the thread is
        // checked.
        msg("trtc", "uninitSDK", "{}");
        renderThread.join(5000);
        assertFalse(renderThread.isAlive());
    }

    /**
     * first holds the vertex coordinates and second the texture coordinates, as four x,y pairs
     * each. The message names the scale type and rotation so a failing case can be told apart.
     */
    private static void assertGeometry(float[] vertex, float[] texture, ScaleType type, Rotation rotation,
                                       boolean flip, int inW, int inH, int outW, int outH) {
        android.util.Pair<float[], float[]> coordinates =
                TextureGeometry.calculateCoordinates(type, rotation, flip, inW, inH, outW, outH);
        assertArrayEquals(type + " " + rotation, vertex, coordinates.first, 1e-5f);
        assertArrayEquals(type + " " + rotation, texture, coordinates.second, 1e-5f);
    }

    @Test
    public void textureGeometryFitsCropsAndRotates() {
        // full spans -1 to 1 on both axes, and all spans the whole texture from 0 to 1.
        float[] full = TextureGeometry.VERTEX_COORDS;
        float[] all = TextureGeometry.TEXTURE_COORDS;
        // CENTER fits with bars, CENTER_CROP cuts the long side.
        assertGeometry(new float[]{-1, -.5f, 1, -.5f, -1, .5f, 1, .5f}, all, ScaleType.CENTER, Rotation.NORMAL,
                false, 200, 100, 100, 100);
        // The 100 by 200 frame fitted into 100 by 100 becomes 50 by 100, so x spans -0.5 to 0.5.
        assertGeometry(new float[]{-.5f, -1, .5f, -1, -.5f, 1, .5f, 1}, all, ScaleType.CENTER, Rotation.NORMAL,
                false, 100, 200, 100, 100);
        // Cropping 200 by 100 into a square keeps the middle half of the width, so texture x runs
        // from 0.25 to 0.75.
        assertGeometry(full, new float[]{.25f, 1, .75f, 1, .25f, 0, .75f, 0}, ScaleType.CENTER_CROP,
                Rotation.NORMAL, false, 200, 100, 100, 100);
        // The tall frame loses the top and bottom quarters instead, so texture y runs from 0.25 to
        // 0.75.
        assertGeometry(full, new float[]{0, .75f, 1, .75f, 0, .25f, 1, .25f}, ScaleType.CENTER_CROP,
                Rotation.NORMAL, false, 100, 200, 100, 100);
        // A quarter turn fits and crops the turned frame.
        assertGeometry(new float[]{-.5f, -1, .5f, -1, -.5f, 1, .5f, 1}, new float[]{1, 1, 1, 0, 0, 1, 0, 0},
                ScaleType.CENTER, Rotation.ROTATION_90, false, 200, 100, 100, 100);
        // Turned a quarter, the frame stands 100 by 200. The crop still keeps the source's middle
        // half in x, but the corner order puts that range along the output's height.
        assertGeometry(full, new float[]{.75f, 1, .75f, 0, .25f, 1, .25f, 0}, ScaleType.CENTER_CROP,
                Rotation.ROTATION_90, false, 200, 100, 100, 100);
        // Turned 270 degrees, the frame is 100 by 200, the output's own shape, so nothing is cut
        // and only the corner order changes.
        assertGeometry(full, new float[]{0, 0, 0, 1, 1, 0, 1, 1}, ScaleType.CENTER_CROP, Rotation.ROTATION_270,
                false, 200, 100, 100, 200);
        // Unturned, a 2:1 frame in a 1:2 output keeps 0.5/2 = a quarter of the width, so x runs
        // from 0.375 to 0.625. The 180-degree turn reverses both axes.
        assertGeometry(full, new float[]{.625f, 0, .375f, 0, .625f, 1, .375f, 1}, ScaleType.CENTER_CROP,
                Rotation.ROTATION_180, false, 200, 100, 100, 200);
        // flip mirrors left-right.
        assertGeometry(full, new float[]{1, 1, 0, 1, 1, 0, 0, 0}, ScaleType.CENTER_CROP, Rotation.NORMAL, true,
                100, 100, 100, 100);
    }
}
