// Stand-in for the web kernel library; see README.md.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget;
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient;
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClientFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the web kernel library: a FrameLayout holding a system android.webkit.WebView that
 * does the page work (settings, client events, JavaScript interfaces, loading, script evaluation).
 * It has no kernel extension, so getX5WebViewExtension() is null. Embedded widgets: a factory is
 * registered for tag names with registerEmbeddedWidget; insertEmbeddedWidget is what the kernel
 * does when the page adds such an element (client created, surface made, rect and life reported),
 * updateEmbeddedWidget when it moves, removeEmbeddedWidget when it goes; touches inside a widget's
 * rect go to its client.
 */
public class WebView extends FrameLayout {
    public static final String TAG = "WebView";
    /** Web views not destroyed yet, for getCrashExtraMessage. */
    static final Set<WebView> liveViews = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>()));

    public final android.webkit.WebView systemWebView;
    public final boolean privateBrowsing;
    public final WebSettings settings;
    public WebViewClient webViewClient = new WebViewClient();
    /** Factories by lower-case tag name. */
    public final Map<String, IEmbeddedWidgetClientFactory> widgetFactories = new HashMap<>();
    public final List<EmbeddedWidget> widgets = new ArrayList<>();
    public String url;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, false);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        this(context, attrs, defStyle, null, privateBrowsing);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> javascriptInterfaces,
                   boolean privateBrowsing) {
        super(context, attrs, defStyle);
        this.privateBrowsing = privateBrowsing;
        systemWebView = new android.webkit.WebView(context);
        settings = new WebSettings(systemWebView.getSettings());
        systemWebView.setWebViewClient(new SystemClient());
        addView(systemWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (javascriptInterfaces != null) {
            for (Map.Entry<String, Object> entry : javascriptInterfaces.entrySet()) {
                addJavascriptInterface(entry.getValue(), entry.getKey());
            }
        }
        liveViews.add(this);
    }

    public WebView(Context context, boolean privateBrowsing) {
        this(context, null, 0, privateBrowsing);
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    /**
     * What a crash report adds about the web kernel: the installed kernel file (see TbsCore) and the
     * pages of the live web views.
     */
    public static String getCrashExtraMessage(Context context) {
        File core = TbsCore.getInstalledCore(context);
        StringBuilder sb = new StringBuilder();
        sb.append("core=").append(core.exists() ? core.getAbsolutePath() : "none");
        synchronized (liveViews) {
            sb.append("; webviews=").append(liveViews.size());
            for (WebView view : liveViews) {
                sb.append("; url=").append(view.url);
            }
        }
        return sb.toString();
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client == null ? new WebViewClient() : client;
    }

    /**
     * The stand-in runs on the system web view, which has no kernel extension object.
     */
    public Object getX5WebViewExtension() {
        // The real library returns an extension object while its own kernel is loaded, and null
        // only when it falls back to the system kernel.
        return null;
    }

    public void addJavascriptInterface(Object object, String name) {
        systemWebView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        this.url = url;
        systemWebView.loadUrl(url);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        systemWebView.evaluateJavascript(script, callback == null ? null
                : new android.webkit.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.onReceiveValue(value);
                    }
                });
    }

    public void onPause() {
        systemWebView.onPause();
    }

    public void onResume() {
        systemWebView.onResume();
    }

    /**
     * Removes the widgets (their clients see the surface go), then destroys the system web view.
     */
    public void destroy() {
        for (EmbeddedWidget widget : new ArrayList<>(widgets)) {
            removeEmbeddedWidget(widget);
        }
        liveViews.remove(this);
        removeView(systemWebView);
        systemWebView.destroy();
    }

    /**
     * Registers the factory asked for a client when the page adds an element of one of the tags
     * (case ignored).
     */
    public boolean registerEmbeddedWidget(String[] tagNames, IEmbeddedWidgetClientFactory factory) {
        for (String tagName : tagNames) {
            widgetFactories.put(tagName.toLowerCase(Locale.ROOT), factory);
        }
        // This is always true. The real library returns false when the loaded kernel cannot host
        // embedded widgets.
        return true;
    }

    /**
     * The page added an element: asks the tag's factory for a client; with one, makes the
     * element's surface at the rect's size and reports rect, surface and activation to it.
     * Returns null when no factory or no client takes the tag.
     */
    public IEmbeddedWidget insertEmbeddedWidget(String tagName, Map<String, String> attributes, Rect rect) {
        IEmbeddedWidgetClientFactory factory = widgetFactories.get(tagName.toLowerCase(Locale.ROOT));
        if (factory == null) {
            return null;
        }
        EmbeddedWidget widget = new EmbeddedWidget(tagName, new Rect(rect));
        widget.client = factory.createWidgetClient(tagName, attributes, widget);
        if (widget.client == null) {
            return null;
        }
        widgets.add(widget);
        widget.texture = new SurfaceTexture(false);
        widget.texture.setDefaultBufferSize(rect.width(), rect.height());
        widget.surface = new Surface(widget.texture);
        widget.client.onRectChanged(new Rect(rect));
        widget.client.onSurfaceCreated(widget.surface);
        widget.client.onActive();
        return widget;
    }

    /**
     * The element moved or changed size.
     */
    public void updateEmbeddedWidget(IEmbeddedWidget embeddedWidget, Rect rect) {
        EmbeddedWidget widget = (EmbeddedWidget) embeddedWidget;
        widget.rect.set(rect);
        widget.texture.setDefaultBufferSize(rect.width(), rect.height());
        widget.client.onRectChanged(new Rect(rect));
    }

    /**
     * The element left the page: deactivated, surface destroyed and released, client destroyed.
     */
    public void removeEmbeddedWidget(IEmbeddedWidget embeddedWidget) {
        EmbeddedWidget widget = (EmbeddedWidget) embeddedWidget;
        if (!widgets.remove(widget)) {
            return;
        }
        widget.client.onDeactive();
        widget.client.onSurfaceDestroyed(widget.surface);
        widget.surface.release();
        widget.texture.release();
        widget.client.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (EmbeddedWidget widget : widgets) {
            if (widget.rect.contains((int) event.getX(), (int) event.getY())) {
                MotionEvent local = MotionEvent.obtain(event);
                local.offsetLocation(-widget.rect.left, -widget.rect.top);
                boolean handled = widget.client.onTouchEvent(local);
                local.recycle();
                if (handled) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called from the View constructor too, before the fields are set.
        if (widgets == null) {
            return;
        }
        for (EmbeddedWidget widget : widgets) {
            widget.client.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    /**
     * One element of a registered tag on the page.
     */
    public static class EmbeddedWidget implements IEmbeddedWidget {
        public final String tagName;
        public final Rect rect;
        public IEmbeddedWidgetClient client;
        public SurfaceTexture texture;
        public Surface surface;

        EmbeddedWidget(String tagName, Rect rect) {
            this.tagName = tagName;
            this.rect = rect;
        }
    }

    /**
     * Passes the system web view's events on to the client, with this view as the web view.
     */
    class SystemClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            webViewClient.onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            webViewClient.onPageFinished(WebView.this, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            webViewClient.onReceivedError(WebView.this, errorCode, description, failingUrl);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            return webViewClient.shouldOverrideUrlLoading(WebView.this, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
            return webViewClient.shouldInterceptRequest(WebView.this, url);
        }
    }
}
