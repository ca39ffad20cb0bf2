package com.tencent.tcic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import app.classroom.jsbridge.JsBridgeInterface;

import com.tencent.tcic.pages.TCICClassActivity;
import com.tencent.tcic.widgets.TCICClassroomContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host app and the class page around the SDK under Robolectric: starts the SDK as Android does at
 * process start, opens the class activity with a config, feeds bridge messages as the page does and reads back
 * the JavaScript the SDK evaluates. Used by the tests and by ClassroomStart.
 */
public final class ClassroomHarness {
    /**
     * Runtime permissions granted by open() before the activity is created.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ClassroomHarness() {
    }

    /** A header.payload.signature token whose payload is the given claims. */
    public static String token(String claimsJson) {
        // URL-safe Base64 with no padding and no line breaks, so the payload fits between the
        // dots.
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return "e30." + Base64.encodeToString(claimsJson.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    public static TCICClassConfig config(String sign, String env, boolean sameLayer) {
        TCICClassConfig config = new TCICClassConfig();
        config.setSign(sign);
        config.setCoreEnv(env);
        config.setSameLayerRender(sameLayer);
        return config;
    }

    /** What Android does at process start: creates the manifest's provider, which starts the SDK. */
    public static void startSdk() {
        // Clears state left by an earlier test before the provider starts the SDK again.
        TCICManager.getInstance().reset();
        // Emptied so script indices taken by tests count from this start.
        RecordingWebViewShadow.SCRIPTS.clear();
        // granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Creating the provider runs its onCreate, which starts the SDK.
        Robolectric.setupContentProvider(TCICInitProvider.class);
    }

    /** Starts the SDK, grants the permissions and opens the class activity with the config (null: no extra). */
    public static ActivityController<TCICClassActivity> open(TCICClassConfig config) {
        startSdk();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCICClassActivity.class);
        if (config != null) {
            intent.putExtra(TCICConstants.KEY_INIT_CONFIG, config);
        }
        ActivityController<TCICClassActivity> controller = Robolectric.buildActivity(TCICClassActivity.class, intent);
        // Drives the activity through create, start and resume.
        controller.setup();
        idle();
        return controller;
    }

    public static TCICClassroomContainer container() {
        return TCICManager.getInstance().classroomContainer;
    }

    public static android.webkit.WebView pageView() {
        return container().webView.systemWebView;
    }

    public static String loadedUrl() {
        return shadowOf(pageView()).getLastLoadedUrl();
    }

    public static JsBridgeInterface bridge() {
        return (JsBridgeInterface) shadowOf(pageView()).getJavascriptInterface(TCICClassroomContainer.JS_INTERFACE_NAME);
    }

    /** Sends one message as the page does and returns the scripts the SDK evaluated while handling it. */
    public static List<String> send(String json) {
        // Only scripts added after this index are returned. They are copied because the list keeps
        // growing.
        int before = RecordingWebViewShadow.SCRIPTS.size();
        bridge().sendChannel(json);
        idle();
        List<String> scripts = RecordingWebViewShadow.SCRIPTS;
        return new ArrayList<>(scripts.subList(before, scripts.size()));
    }

    /** Runs what the bridge's worker thread and the main thread have queued, until both are quiet. */
    public static void idle() {
        Looper worker = TCICManager.getInstance().workerHandler.getLooper();
        // Work on one looper can post to the other, so both are drained three times over. A chain
        // longer than that stays queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(worker).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
