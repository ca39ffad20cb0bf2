/*
 * Takes raw JSON messages from the page and routes each one to a handler chosen by the module name
 * in its head. postJsMessage moves parsing onto a worker thread, and the chosen router's
 * handleAction then runs on the main thread. Messages whose JSON fails to parse, or whose module
 * has no router, are logged and dropped.
 */
package app.classroom.jsbridge;

import com.google.gson.Gson;
import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.core.IEvaluateJsListener;
import com.tencent.tcic.core.ITCICClassEventListener;
import com.tencent.tcic.core.model.Head;
import com.tencent.tcic.core.model.InteractiveAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    public final static String TAG = "TCICJSBridge";
    public final Gson gson = new Gson();
    /**
     * Keyed by the module name from the message head; after clear, every message is dropped as an
     * unsupported module.
     */
    public final Map<String, BaseJsMsgRouter> routers = new HashMap<>();

    public JsBridge(IEvaluateJsListener jsListener, ITCICClassEventListener classEventListener) {
        routers.put("trtc", new TRTCMsgRouter(jsListener));
        routers.put("tcicui", new UiMsgRouter(jsListener, classEventListener));
        routers.put("os", new OsMsgRouter(jsListener, classEventListener));
        routers.put("custom", new CustomMsgRouter(jsListener, classEventListener));
        routers.put("qlive", new QliveMsgRouter(jsListener));
    }

    private void dispatchJsMessage(String jsonString) {

        Logger.i(TAG, "jsMethodDispatcher", jsonString);

        try {
            JSONObject message = new JSONObject(jsonString);

            // 解析head
            String headString = message.getString("head");
            // The head is decoded here only to read the module used for lookup; the action itself
            // is built by InteractiveAction.parse.
            Head head = gson.fromJson(headString, Head.class);
            InteractiveAction action = new InteractiveAction();
            action.parse(message);

            BaseJsMsgRouter router = routers.get(head.getModule());
            if (router == null) {
                Logger.e(TAG, "JSBridgeCallFailed ", head.getModule(), -1, "not support module");
                return;
            }
            // router is effectively final, so the lambda keeps the instance found above even if
            // the map changes before it runs.
            TCICManager.getInstance().runOnMainThread(() -> router.handleAction(action));
        } catch (JSONException e) {
            // message解析失败，异常处理
            Logger.e(TAG, "JSBridgeCallFailed ", jsonString, -2, "json parse failed");
        }

    }

    private void runJsMessage(String jsonString) {
        dispatchJsMessage(jsonString);
    }

    public void clear() {
        routers.clear();
    }

    public void postJsMessage(String jsonString) {
        TCICManager.getInstance().runOnWorkerThread(() -> runJsMessage(jsonString));
    }
}
