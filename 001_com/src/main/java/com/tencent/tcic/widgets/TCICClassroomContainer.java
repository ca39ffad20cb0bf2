package com.tencent.tcic.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.MutableContextWrapper;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.classroom.jsbridge.JsBridgeInterface;
import app.video.render.EmbeddedWidgetClientFactory;
import app.video.render.VideoRenderManager;

import com.tencent.tcic.R;
import com.tencent.tcic.TCICClassConfig;
import com.tencent.tcic.TCICConstants;
import com.tencent.tcic.TCICEventListener;
import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.core.IEvaluateJsListener;
import com.tencent.tcic.core.ITCICClassEventListener;
import com.tencent.tcic.core.model.InteractiveAction;
import com.tencent.tcic.core.model.jscallback.JsCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the class page: a TCICWebView with the bridge attached, sub web views opened by the page
 * on top of it, and a splash view over all until the page closes it. Bridge replies and
 * callbacks are evaluated in the page on the main thread.
 */
public class TCICClassroomContainer extends FrameLayout implements IEvaluateJsListener, ITCICClassEventListener {

    public static final String TAG = "TCICClassroomContainer";
    /**
     * Name of the bridge object in the page: the page calls TCICJSBridge.sendChannel(json).
     */
    public static final String JS_INTERFACE_NAME = "TCICJSBridge";
    /**
     * Web view id of the class page itself, for sendMsgToWebView.
     */
    public static final String CLASS_WEB_ID = "main";
    /**
     * Local broadcast with extras "webId" (CLASS_WEB_ID or a sub view's id) and "message".
     */
    public static final String ACTION_SEND_MSG_TO_WEB_VIEW = "sendMsgToWebView";

    public Activity activity;
    public TCICClassConfig classConfig;
    public TCICWebView webView;
    public JsBridgeInterface jsBridgeInterface;
    public View splashView;
    /** registerKeyBoardEventFunc action; keyboard heights are replied through its callback. */
    public InteractiveAction keyboardAction;
    /**
     * Last height reported, starting at 0; only changes are reported.
     */
    public int keyboardHeight;
    /**
     * JS function names registered by the class page; until then those messages are logged and
     * dropped.
     */
    public String msgRecvFunc;
    public String customRecvFunc;
    /**
     * Each save replaces the one before.
     */
    public String finishedResult;
    /** Open sub web views by web id, in opening order. */
    public final Map<String, SubWebView> subWebViews = new LinkedHashMap<>();
    /**
     * Kept so onDetachedFromWindow can remove the same instances.
     */
    public BroadcastReceiver msgReceiver;
    public ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    public TCICClassroomContainer(Context context) {
        super(context);
    }

    public TCICClassroomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TCICClassroomContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the class web view from TCICWebViewManager, attaches the bridge and loads the class
     * page with the class settings as query parameters; the splash view covers it until the page
     * sends closeSplashView.
     */
    public void initContainer(Activity activity, TCICClassConfig classConfig) {
        this.activity = activity;
        this.classConfig = classConfig;
        Logger.i(TAG, "initContainer", classConfig.toString());

        webView = TCICWebViewManager.getInstance().getWebView(activity, classConfig.getCoreEnv(),
                TCICConstants.CORE_VERSION);
        // A preloaded view was built on the application context; dialogs of the page need the
        // activity.
        if (webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(activity);
        }
        webView.setOnWebViewEventListener(new ClassWebViewEventListener());
        jsBridgeInterface = new JsBridgeInterface(this, this);
        // Added before loadUrl, so the bridge is there on the page's first load.
        webView.addJavascriptInterface(jsBridgeInterface, JS_INTERFACE_NAME);
        if (classConfig.isSameLayerRender()) {
            // Video is drawn by the page's tcic-video elements.
            X5WebViewHandler.getInstance(webView).registerEmbeddedWidgetHack(true);
            webView.registerEmbeddedWidget(new String[]{"tcic-video"}, new EmbeddedWidgetClientFactory());
        }
        // Added first, so the splash view and sub views draw above it.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        splashView = new View(getContext());
        splashView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.darker_background_color));
        // Keeps touches from reaching the page under it.
        splashView.setClickable(true);
        addView(splashView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Cleared again in onDetachedFromWindow, but only while it is still this container.
        TCICManager.getInstance().setClassroomContainer(this);
        registerMsgReceiver();
        registerKeyboardListener();

        String url = buildClassUrl(classConfig);
        Logger.i(TAG, "initContainer", "launcher checkpoint [3]: " + url);
        // Loaded last, after the listener, the bridge, the receiver and the keyboard hook are in
        // place.
        webView.loadUrl(url);
    }

    /**
     * The class page of the config's env, e.g. https://lessons.example/1.3.5/class.html for
     * release and https://test-lessons.example/1.3.5/class.html?...&env=test for env "test", with
     * platform, env, classId, userId, token, schoolId, deviceType, scene and each custom param
     * (cid, uid) as query parameters.
     */
    public String buildClassUrl(TCICClassConfig classConfig) {
        String env = classConfig.getCoreEnv();
        // Empty, "prod" or "release", in any case, all mean the release domain and no env
        // parameter.
        boolean release = TextUtils.isEmpty(env) || env.equalsIgnoreCase("prod") || env.equalsIgnoreCase("release");
        String base = release ? "https://" + TCICConstants.RELEASE_DOMAIN
                : "https://" + env + '-' + TCICConstants.RELEASE_DOMAIN;
        // appendQueryParameter encodes each value, so a token holding '&' or '=' stays one
        // parameter.
        Uri.Builder builder = Uri.parse(base + TCICConstants.CORE_VERSION + "/class.html").buildUpon();
        appendParam(builder, "platform", TCICConstants.PLATFORM_ANDROID);
        if (!release) {
            appendParam(builder, TCICConstants.ENV, env);
        }
        // Ids are always sent, since String.valueOf never gives null.
        appendParam(builder, TCICConstants.CLASS_ID, String.valueOf(classConfig.getClassId()));
        appendParam(builder, TCICConstants.USER_ID, classConfig.getUserId());
        appendParam(builder, TCICConstants.TOKEN, classConfig.getToken());
        appendParam(builder, TCICConstants.SCHOOL_ID, String.valueOf(classConfig.getSchoolId()));
        appendParam(builder, TCICConstants.DEVICE_TYPE, TCICManager.getInstance().getConfig().getDeviceType());
        appendParam(builder, "scene", classConfig.getScene());
        // Custom params come last; a key equal to a built-in one is added a second time, not
        // replaced.
        for (Map.Entry<String, String> entry : classConfig.getCustomParams().entrySet()) {
            appendParam(builder, entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Settings the config does not have (null) are left out.
     */
    private static void appendParam(Uri.Builder builder, String key, String value) {
        // An empty string is still sent, as "key=".
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }

    @Override
    public void evaluateJs(String js) {
        // The class page; null after detach, when the script is only logged.
        evaluateJs(webView, js);
    }

    public void evaluateJs(final TCICWebView target, final String js) {
        if (target == null) {
            Logger.e(TAG, "evaluateJs", js, -1, "web view released");
            return;
        }
        // evaluateJavascript must run on the UI thread, while bridge calls arrive on another
        // thread.
        TCICManager.getInstance().runOnMainThread(() -> target.evaluateJavascript(js, null));
    }

    /**
     * Evaluates the action's callback with a reply, as the routers do.
     */
    public void reply(InteractiveAction action, JSONObject params, IEvaluateJsListener target) {
        try {
            // Always code 0 with an empty message; the script is callback(json).
            String json = new JsCallback(action, 0, "", params).toJson().toString();
            // The target decides which web view runs it: the class page or a sub view.
            target.evaluateJs(action.getCallback() + "(" + json + ")");
        } catch (JSONException e) {
            Logger.e(TAG, "reply", action.getParamsString(), -2, "JSONException happened when postCallback", e);
        }
    }

    public void sendCustomMessage(String message) {
        if (TextUtils.isEmpty(customRecvFunc)) {
            Logger.e(TAG, "sendCustomMessage", message, -1, "custom receive function not registered");
            return;
        }
        // JSONObject.quote turns the message into a JS string literal, escaping quotes and line
        // breaks.
        evaluateJs(customRecvFunc + "(" + JSONObject.quote(message) + ")");
    }

    @Override
    public void closeSplashView() {
        Logger.i(TAG, "closeSplashView");
        // A second call finds null and does nothing.
        if (splashView != null) {
            removeView(splashView);
            splashView = null;
        }
    }

    @Override
    public void onOpenSystemAlert(InteractiveAction action) {
        showSystemAlert(action, this);
    }

    /**
     * Params {"title":..,"message":..,"buttons":["..",..]} (up to three buttons; none gives one
     * OK button). The page is answered with {"index":n} of the button chosen.
     */
    public void showSystemAlert(final InteractiveAction action, final IEvaluateJsListener target) {
        JSONObject params;
        try {
            params = new JSONObject(action.getParamsString());
        } catch (JSONException e) {
            Logger.e(TAG, "showSystemAlert", action.getParamsString(), -2, "params parse failed", e);
            // Bad params show nothing, so the page never gets a reply.
            return;
        }
        // A dialog needs the activity; the application context cannot show one.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(params.optString("title"))
                .setMessage(params.optString("message"))
                .setCancelable(false);
        JSONArray buttons = params.optJSONArray("buttons");
        if (buttons == null || buttons.length() == 0) {
            // Same index 0 as a single given button.
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> replyAlert(action, 0, target));
        } else {
            // Buttons map in order to positive 0, negative 1 and neutral 2; any fourth or later is
            // not shown.
            builder.setPositiveButton(buttons.optString(0), (dialog, which) -> replyAlert(action, 0, target));
            if (buttons.length() > 1) {
                builder.setNegativeButton(buttons.optString(1), (dialog, which) -> replyAlert(action, 1, target));
            }
            if (buttons.length() > 2) {
                builder.setNeutralButton(buttons.optString(2), (dialog, which) -> replyAlert(action, 2, target));
            }
        }
        builder.show();
    }

    private void replyAlert(InteractiveAction action, int index, IEvaluateJsListener target) {
        try {
            JSONObject result = new JSONObject();
            result.put("index", index);
            reply(action, result, target);
        } catch (JSONException e) {
            Logger.e(TAG, "replyAlert", action.getParamsString(), -2, "JSONException", e);
        }
    }

    /**
     * Keeps the page's result of the class and hands it to the host as the activity result
     * (extra "finishedResult").
     */
    @Override
    public void onSaveFinishedResult(InteractiveAction action) {
        finishedResult = action.getParamsString();
        Logger.i(TAG, "onSaveFinishedResult", finishedResult);
        // The host gets the last saved result when the activity finishes.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("finishedResult", finishedResult));
    }

    /**
     * Params {"url":..,"webId":..}: the page is shown over the class page with its own bridge.
     */
    @Override
    public void openSubWebView(InteractiveAction action) {
        JSONObject params;
        try {
            params = new JSONObject(action.getParamsString());
        } catch (JSONException e) {
            Logger.e(TAG, "openSubWebView", action.getParamsString(), -2, "params parse failed", e);
            return;
        }
        // optString gives "" when a key is missing, so pages without webId share the "" slot.
        String webId = params.optString("webId");
        String url = params.optString("url");
        Logger.i(TAG, "openSubWebView", webId + ": " + url);
        // The same webId replaces the open view; the old one is destroyed first.
        SubWebView old = subWebViews.get(webId);
        if (old != null) {
            closeSubWebView(old);
        }
        SubWebView sub = new SubWebView(webId, new TCICWebView(activity));
        // The old key was removed above, so this entry goes to the end; back closes the newest
        // view first.
        subWebViews.put(webId, sub);
        // Its own bridge, so replies from this page go to this view.
        sub.webView.addJavascriptInterface(sub.bridge, JS_INTERFACE_NAME);
        // Above the class page and the other sub views, under the splash view.
        addView(sub.webView, splashView == null ? getChildCount() : indexOfChild(splashView),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Loaded after the interface is added, so the page sees the bridge at once.
        sub.webView.loadUrl(url);
    }

    public void closeSubWebView(SubWebView sub) {
        Logger.i(TAG, "closeSubWebView", sub.webId);
        // Taken out of the map and the layout before its bridge is cleared and the view destroyed.
        subWebViews.remove(sub.webId);
        removeView(sub.webView);
        sub.bridge.clear();
        sub.webView.destroy();
    }

    /**
     * From the class page: closes the last sub web view if one is open, else ends the class for
     * every TCICEventListener.
     */
    @Override
    public void closeWebView() {
        // While a sub view is open, a close from the class page closes that view; the class ends
        // only when none is open.
        if (onBackPressed()) {
            return;
        }
        Logger.i(TAG, "closeWebView", "class exited");
        // Copied, because listeners remove themselves while handling onClassExited.
        List<WeakReference<TCICEventListener>> listeners =
                new ArrayList<>(TCICManager.getInstance().getTCICEventListeners());
        for (WeakReference<TCICEventListener> reference : listeners) {
            TCICEventListener listener = reference.get();
            // Listeners already collected are skipped.
            if (listener != null) {
                listener.onClassExited();
            }
        }
    }

    @Override
    public void onKeyBoardEventRegistered(InteractiveAction action) {
        keyboardAction = action;
    }

    /**
     * The page's registered keyboard function gets {"height":h}; native views get the
     * ACTION_KEYBOARD_EVENT broadcast with extra "height".
     */
    public void onKeyboardHeightChanged(int height) {
        Logger.i(TAG, "onKeyboardHeightChanged", "height: " + height);
        if (keyboardAction != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("height", height);
                // The registered callback is run again for every change, not only once.
                reply(keyboardAction, params, this);
            } catch (JSONException e) {
                Logger.e(TAG, "onKeyboardHeightChanged", "height: " + height, -2, "JSONException", e);
            }
        }
        // Native views get the height even when the page never registered.
        Intent intent = new Intent(VideoRenderManager.KEYBOARD_EVENT_ACTION);
        intent.putExtra("height", height);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onPageFinished() {
        Logger.i(TAG, "onPageFinished");
        TCICManager.getInstance().getConfig().setPageFinished(true);
    }

    @Override
    public void onRegistMsgRecvFunc(String func) {
        msgRecvFunc = func;
    }

    @Override
    public void onRegistCustomRecvCb(String func) {
        customRecvFunc = func;
    }

    @Override
    public void onCustomMessageReceive(String message) {
        Logger.i(TAG, "onCustomMessageReceive", message);
        // Iterates a copy, so listeners that add or remove themselves do not disturb the loop.
        List<WeakReference<TCICEventListener>> listeners =
                new ArrayList<>(TCICManager.getInstance().getTCICEventListeners());
        for (WeakReference<TCICEventListener> reference : listeners) {
            TCICEventListener listener = reference.get();
            if (listener != null) {
                listener.onRecvCustomMessage(message);
            }
        }
    }

    /**
     * A sendMsgToWebView message goes to the registered message function of the web view it
     * names, as a string argument.
     */
    public void deliverMessage(String webId, String message) {
        TCICWebView target;
        String func;
        // Keys come from optString and are never null, so a null webId is logged as unknown.
        if (CLASS_WEB_ID.equals(webId)) {
            target = webView;
            func = msgRecvFunc;
        } else {
            SubWebView sub = subWebViews.get(webId);
            if (sub == null) {
                Logger.w(TAG, "deliverMessage", webId, -1, "no such web view");
                return;
            }
            target = sub.webView;
            func = sub.msgRecvFunc;
        }
        if (TextUtils.isEmpty(func)) {
            Logger.w(TAG, "deliverMessage", webId, -1, "message function not registered");
            return;
        }
        evaluateJs(target, func + "(" + JSONObject.quote(message) + ")");
    }

    private void registerMsgReceiver() {
        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Local broadcasts are delivered on the main thread, the same thread that changes
                // subWebViews.
                deliverMessage(intent.getStringExtra("webId"), intent.getStringExtra("message"));
            }
        };
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(msgReceiver, new IntentFilter(ACTION_SEND_MSG_TO_WEB_VIEW));
    }

    /**
     * The keyboard height is what the visible window frame lacks of the root view's height.
     */
    private void registerKeyboardListener() {
        keyboardLayoutListener = () -> {
            Rect visible = new Rect();
            getWindowVisibleDisplayFrame(visible);
            // Example: root 2000 px and visible bottom 1200 give 800; max keeps it from going
            // below 0.
            int height = Math.max(0, getRootView().getHeight() - visible.bottom);
            // Layout passes are frequent; only a changed height is reported.
            if (height != keyboardHeight) {
                keyboardHeight = height;
                onKeyboardHeightChanged(height);
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    public void onPause() {
        // Null after detach, when this does nothing.
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Closes the last sub web view if one is open; returns whether the press was used.
     */
    public boolean onBackPressed() {
        if (subWebViews.isEmpty()) {
            return false;
        }
        // The last value is the view opened most recently, since reopening moves an id to the end.
        List<SubWebView> subs = new ArrayList<>(subWebViews.values());
        closeSubWebView(subs.get(subs.size() - 1));
        return true;
    }

    /**
     * Leaving the window ends this class page: receivers off, bridge cleared, web views destroyed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null webView means teardown already ran, so a second detach does nothing.
        if (webView == null) {
            return;
        }
        // Receiver and layout listener go first, so no message or height reaches views being
        // destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(msgReceiver);
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        // Iterates a copy, because closeSubWebView removes from the map.
        for (SubWebView sub : new ArrayList<>(subWebViews.values())) {
            closeSubWebView(sub);
        }
        jsBridgeInterface.clear();
        webView.destroy();
        webView = null;
        // Another container may have registered since; that one is left in place.
        if (TCICManager.getInstance().classroomContainer == this) {
            TCICManager.getInstance().setClassroomContainer(null);
        }
    }

    /**
     * Load events of the class web view.
     */
    public class ClassWebViewEventListener implements OnWebViewEventListener {

        @Override
        public void onWebViewPageFinished() {
            Logger.i(TAG, "onWebViewPageFinished");
        }

        @Override
        public void onPageStarted() {
            Logger.i(TAG, "onPageStarted");
        }

        @Override
        public void onPageFinished() {
            TCICClassroomContainer.this.onPageFinished();
        }

        @Override
        public void onCustomMessageReceived(String message) {
            onCustomMessageReceive(message);
        }

        @Override
        public void onReceivedError(int errorCode, String description, long timestamp) {
            Logger.e(TAG, "onReceivedError", String.valueOf(timestamp), errorCode, description);
        }

        @Override
        public void close() {
            // Same rule as a bridge close: an open sub view is closed first.
            closeWebView();
        }

        @Override
        public void closeSplashView() {
            TCICClassroomContainer.this.closeSplashView();
        }
    }

    /**
     * A page opened over the class page. Its bridge replies go to its own web view; it keeps its
     * own message function; closing from it closes only it; keyboard and custom messages stay with
     * the class page; the rest is the container's.
     */
    public class SubWebView implements IEvaluateJsListener, ITCICClassEventListener {
        public final String webId;
        public final TCICWebView webView;
        public final JsBridgeInterface bridge;
        /**
         * Null until its page registers; then deliverMessage drops messages for this view with a
         * log.
         */
        public String msgRecvFunc;

        public SubWebView(String webId, TCICWebView webView) {
            this.webId = webId;
            this.webView = webView;
            this.bridge = new JsBridgeInterface(this, this);
        }

        @Override
        public void evaluateJs(String js) {
            TCICClassroomContainer.this.evaluateJs(webView, js);
        }

        @Override
        public void closeSplashView() {
            // Any page may close the shared splash view.
            TCICClassroomContainer.this.closeSplashView();
        }

        @Override
        public void onOpenSystemAlert(InteractiveAction action) {
            // The alert's reply goes back to this sub view, not the class page.
            showSystemAlert(action, this);
        }

        @Override
        public void onSaveFinishedResult(InteractiveAction action) {
            TCICClassroomContainer.this.onSaveFinishedResult(action);
        }

        @Override
        public void openSubWebView(InteractiveAction action) {
            // The container opens it as a sibling in its own map; closing this view leaves it
            // open.
            TCICClassroomContainer.this.openSubWebView(action);
        }

        @Override
        public void closeWebView() {
            // Closes only this view; the class goes on.
            closeSubWebView(this);
        }

        @Override
        public void onKeyBoardEventRegistered(InteractiveAction action) {
            Logger.w(TAG, "onKeyBoardEventRegistered", webId, -2, "only the class page gets keyboard events");
        }

        @Override
        public void onPageFinished() {
            Logger.i(TAG, "onPageFinished", webId);
        }

        @Override
        public void onRegistMsgRecvFunc(String func) {
            msgRecvFunc = func;
        }

        @Override
        public void onRegistCustomRecvCb(String func) {
            Logger.w(TAG, "onRegistCustomRecvCb", webId, -2, "only the class page gets custom messages");
        }

        @Override
        public void onCustomMessageReceive(String message) {
            // Host listeners get it just as they get messages from the class page.
            TCICClassroomContainer.this.onCustomMessageReceive(message);
        }
    }
}
