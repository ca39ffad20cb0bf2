/*
 * Object exposed to the WebView's JavaScript; sendChannel only queues the page's JSON onto the
 * bridge.
 */
package app.classroom.jsbridge;

import android.webkit.JavascriptInterface;

import com.tencent.tcic.core.IEvaluateJsListener;
import com.tencent.tcic.core.ITCICClassEventListener;

public class JsBridgeInterface {
    public final JsBridge bridge;

    public JsBridgeInterface(IEvaluateJsListener jsListener, ITCICClassEventListener classEventListener) {
        bridge = new JsBridge(jsListener, classEventListener);
    }

    public void clear() {
        bridge.clear();
    }

    /**
     * WebView calls this off the UI thread, so the bridge does the thread hops.
     */
    @JavascriptInterface
    public void sendChannel(String json) {
        bridge.postJsMessage(json);
    }
}
