/*
 * Base for the per-module handlers that receive actions from the web page and answer them by
 * running JavaScript. Subclasses override handleAction, call super to log the action, then switch
 * on the action name. Results go back through one of the postCallback overloads, which wrap the
 * data in a JsCallback, serialize it and evaluate "callbackName(json)" through jsListener. The
 * one-argument constructor leaves classEventListener null, so only routers built with the
 * two-argument constructor can forward events to the host.
 */
package app.classroom.jsbridge;

import android.util.Log;

import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.core.IEvaluateJsListener;
import com.tencent.tcic.core.ITCICClassEventListener;
import com.tencent.tcic.core.model.Head;
import com.tencent.tcic.core.model.InteractiveAction;
import com.tencent.tcic.core.model.jscallback.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsMsgRouter {
    public static final String TAG = "BaseJsMsgRouter";

    public IEvaluateJsListener jsListener;
    public ITCICClassEventListener classEventListener;

    public BaseJsMsgRouter(IEvaluateJsListener jsListener) {
        this.jsListener = jsListener;
    }

    public BaseJsMsgRouter(IEvaluateJsListener jsListener, ITCICClassEventListener classEventListener) {
        this.jsListener = jsListener;
        this.classEventListener = classEventListener;
    }

    /**
     * Logs the action name and its raw params; subclasses call this first and then dispatch.
     */
    public void handleAction(InteractiveAction action) {
        Logger.i(TAG, action.getHead().getAction(), action.getParamsString());
    }

    /**
     * Builds the script as the action's callback name applied to the serialized JsCallback:
     * callback "cb1" with json {"a":1} gives cb1({"a":1}). If serialization throws, nothing is
     * evaluated and the page gets no reply; the failure is only logged together with the action,
     * params and extra.
     */
    public void postCallback(InteractiveAction action, JSONObject params, JSONObject extra) {
        JsCallback callback = new JsCallback(action, params, extra);

        try {
            String json = callback.toJson().toString();
            String statement = action.getCallback() + "(" + json + ")";
            Logger.i(TAG, action.getCallback(), json);
            jsListener.evaluateJs(statement);
        } catch (JSONException e) {
            // message解析失败，异常处理
            String errorMessage = "";
            if (action != null) {
                errorMessage += action.getHead().getModule() + "." + action.getHead().getAction() + "(" + action.getParamsString() + ")";
            }

            if (params != null) {
                errorMessage += "," + params.toString();
            }

            if (extra != null) {
                Logger.e(TAG, "postCallback", errorMessage + "," + extra.toString(), -2, "JSONException happened when decode.", e);
            } else {
                Logger.e(TAG, "postCallback", errorMessage, -2, "JSONException happened when decode.", e);
            }
        }
    }

    /**
     * Error-code variant; subclasses pass code 0 with an empty message for success. A null action
     * is logged and dropped because there is no callback name to call.
     */
    public void postCallback(InteractiveAction action, int error, String message, JSONObject params) {
        if (action == null) {
            Logger.i(TAG, "postCallback", "invalid operation: null action", -2, "invalid operation: null action");
            return;
        }

        JsCallback callback = new JsCallback(action, error, message, params);

        try {
            String json = callback.toJson().toString();
            String statement = action.getCallback() + "(" + json + ")";
            Log.d(TAG, "postCallback: " + statement);
            jsListener.evaluateJs(statement);

        } catch (JSONException e) {
            // message解析失败，异常处理
            String errorMessage = "";
            if (action != null) {
                Head head = action.getHead();
                errorMessage += head.getModule() + "." + head.getAction() + "(" + action.getParamsString() + ")";
            }

            // error and message are appended even when they carry no detail, so the log line keeps
            // the same shape.
            errorMessage += ", " + error;

            errorMessage += ", " + message;

            if (params != null) {
                Logger.e(TAG, "postCallback", errorMessage + "," + params.toString(), -2, "JSONException happened when decode.", e);
            } else {
                Logger.e(TAG, "postCallback", errorMessage, -2, "JSONException happened when decode.", e);
            }
        }
    }
}
