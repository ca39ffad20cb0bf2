/*
 * Answers actions of the os module. handleAction switches on the action name. Some cases forward
 * straight to the host listener (splash, alerts, sub web views, page finished). Others query the
 * SDK manager or the device and reply to the page through postCallback, and sendMsgToWebView is
 * rebroadcast inside the app. onGetClassInfo is also where the file logger is set up, using ids
 * from the shared Config together with the page's app id and web SDK version. Unknown action names
 * are logged as unsupported.
 */
package app.classroom.jsbridge;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.tcic.TCICConstants;
import com.tencent.tcic.TCICInitProvider;
import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.core.Config;
import com.tencent.tcic.core.IEvaluateJsListener;
import com.tencent.tcic.core.ITCICClassEventListener;
import com.tencent.tcic.core.model.InteractiveAction;
import com.tencent.tcic.core.model.params.os.GetClassInfoParams;
import com.tencent.tcic.core.model.params.os.HostParams;
import com.tencent.tcic.core.model.params.os.OpenBrowerParams;
import com.tencent.tcic.core.model.params.os.RegistMsgRecvFuncParams;
import com.tencent.tcic.core.model.params.os.SendMsgToWebViewParams;
import com.tencent.tiw.logger.TIWLoggerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OsMsgRouter extends BaseJsMsgRouter {

    public static final String TAG = "TCICOSMsgRouter";

    public OsMsgRouter(IEvaluateJsListener jsListener, ITCICClassEventListener classEventListener) {
        super(jsListener, classEventListener);
    }

    @Override
    public void handleAction(InteractiveAction action) {
        super.handleAction(action);
        switch (action.getHead().getAction()) {
            case "onGetClassInfo":
                handleGetClassInfo(action);
                break;
            case "closeSplashView":
                classEventListener.closeSplashView();
                break;
            case "getNativeParams":
                handleNativeParams(action);
                break;
            case "openSystemAlert":
                classEventListener.onOpenSystemAlert(action);
                break;
            case "saveFinishedResult":
                classEventListener.onSaveFinishedResult(action);
                break;
            case "openWebView":
                break;
            case "openSubWebView":
                classEventListener.openSubWebView(action);
                break;
            // The three close actions share one handler, so the host cannot tell which of them was
            // sent.
            case "closeWebView":
            case "closeSubWebView":
            case "subWebViewRemoveSelf":
                classEventListener.closeWebView();
                break;
            case "openOSBrowser":
                handleOpenBrowser(action);
                break;
            case "checkNetworkPermission":
                handleCheckNetwork(action);
                break;
            case "getHostAddress":
                handleGetHostAddress(action);
                break;
            case "registerKeyBoardEventFunc":
                handleKeyBoardEvent(action);
                break;
            case "onPageFinished":
                classEventListener.onPageFinished();
                break;
            case "registerMsgRecvFunc":
                handleRegisterMsgRecv(action);
                break;
            case "sendMsgToWebView":
                handleSendMsgToWebView(action);
                break;
            default:
                Logger.w(TAG, "handleAction", action.getHead().getAction(), -2, "not support action");
        }

    }

    /**
     * Passes the JavaScript function name the page registered, so the host can later deliver
     * messages to it.
     */
    private void handleRegisterMsgRecv(InteractiveAction action) {
        RegistMsgRecvFuncParams params = (RegistMsgRecvFuncParams) action.getParams();
        classEventListener.onRegistMsgRecvFunc(params.getFunc());
    }

    private void handleSendMsgToWebView(InteractiveAction action) {

        // Receivers must filter on this action string; webId lets them pick the target page and
        // message carries the payload. LocalBroadcastManager keeps the broadcast inside this app.
        Intent intent = new Intent("sendMsgToWebView");
        SendMsgToWebViewParams params = (SendMsgToWebViewParams) action.getParams();
        intent.putExtra("webId", params.getWebId());
        intent.putExtra("message", params.getMessage());
        LocalBroadcastManager.getInstance(TCICInitProvider.context).sendBroadcast(intent);
    }

    private void handleKeyBoardEvent(InteractiveAction action) {
        // Unlike the other cases, this one checks the listener for null before using it.
        if (null != classEventListener) {
            classEventListener.onKeyBoardEventRegistered(action);
        }
    }

    private void handleOpenBrowser(InteractiveAction action) {
        String url = ((OpenBrowerParams) action.getParams()).getUrl();
        TCICManager.getInstance().openBrower(url);
    }

    /**
     * Resolution is asynchronous: the SDK posts a Message to this Handler, which uses the looper
     * of the calling thread, the main thread here. what 0 means success, with obj as the address
     * and arg1 as the cost; arg1 35 gives {"ip":obj,"cost":35} with code 0. Any other what value
     * is passed back as the error code with no data.
     */
    private void handleGetHostAddress(InteractiveAction action) {
        String host = ((HostParams) action.getParams()).getHost();
        TCICManager.getInstance().getHostAddress(host, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("ip", msg.obj);
                        json.put("cost", msg.arg1);
                        postCallback(action, 0, "", json);
                    } catch (JSONException e) {
                        postCallback(action, -2, e.toString(), null);
                    }
                } else {
                    postCallback(action, msg.what, "", null);
                }
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing because the Handler is not subclassed.
                return false;
            }
        }));
    }

    private void handleCheckNetwork(InteractiveAction action) {
        try {
            // A permission value of 0 is reported as networkAuth true, and any other value as
            // false.
            int permission = TCICManager.getInstance().checkNetWorkPermission();
            JSONObject result = new JSONObject();
            result.put("networkAuth", permission == 0);
            postCallback(action, 0, "", result);
        } catch (JSONException e) {
            // -2 is the code this class uses when a reply could not be built.
            postCallback(action, -2, e.toString(), null);
        }
    }

    /**
     * Replies with device and app details; if building them throws, the failure is logged and the
     * page gets no reply.
     */
    private void handleNativeParams(InteractiveAction action) {

        try {
            postCallback(action, 0, "", buildNativeParams());
        } catch (JSONException e) {
            if (action != null) {
                Logger.e(TAG,
                        "handleNativeParams",
                        action.getHead().getAction() + "," + action.getParamsString(),
                        -1,
                        "params parse failed",
                        e);
            } else {
                Logger.e(TAG,
                        "handleNativeParams",
                        null,
                        -1,
                        "action is null",
                        e);
            }
        }
    }

    private void handleGetClassInfo(InteractiveAction action) {
        // The app id from the page is stored in the shared Config first, and the other logger ids
        // are then read back from that Config.
        GetClassInfoParams classInfoParams = (GetClassInfoParams) action.getParams();
        TCICManager.getInstance().getConfig().setSdkAppId(classInfoParams.getSdkAppId());

        Config config = TCICManager.getInstance().getConfig();

        TIWLoggerConfig loggerConfig = new TIWLoggerConfig();
        loggerConfig.enterId = config.getSchoolId();
        loggerConfig.sdkAppId = classInfoParams.getSdkAppId();
        loggerConfig.roomId = (int) config.getClassId();
        loggerConfig.userId = config.getUserId();
        loggerConfig.nativeSdkVersion = TCICConstants.TCIC_SDK_VERSION;
        loggerConfig.webSdkVersion = classInfoParams.getWebSdkVersion();
        loggerConfig.business = "tcic_sdk";
        // Log files go under the app's private files directory, taken from the context held by
        // TCICInitProvider.
        loggerConfig.fileDir = TCICInitProvider.context.getFilesDir().toString();

        Logger.initLogger(TCICInitProvider.context, loggerConfig);

    }

    /**
     * osDevType joins the model, release and API level: model "M1", release "13" and API 33 give
     * "M1, Android 13, API 33".
     */
    private JSONObject buildNativeParams() throws JSONException {
        JSONObject object = new JSONObject();

        object.put("os", "android");
        object.put("osDevType", Build.MODEL
                + ", Android " + Build.VERSION.RELEASE
                + ", API " + Build.VERSION.SDK_INT);
        object.put("osDevName", Build.MODEL);
        object.put("osSysVersion", "Android " + Build.VERSION.RELEASE);
        object.put("appBundleId", TCICInitProvider.appPkgName);
        object.put("appName", TCICInitProvider.appName);
        object.put("appVersion", TCICInitProvider.appVersion);
        object.put("sdkVersion", TCICConstants.TCIC_SDK_VERSION);
        object.put("trtcSdkVersion", "8.7.10102");

        return object;
    }
}
