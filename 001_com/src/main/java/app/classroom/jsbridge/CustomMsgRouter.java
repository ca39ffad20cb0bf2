/*
 * Forwards actions of the custom module to the host listener. registerCustomRecvCb hands over the
 * JavaScript function name to use for custom messages, and sendCustomMsg passes the message params
 * on as a string. Other action names are ignored after logging, and neither path posts a callback
 * to the page.
 */
package app.classroom.jsbridge;

import com.tencent.tcic.core.IEvaluateJsListener;
import com.tencent.tcic.core.ITCICClassEventListener;
import com.tencent.tcic.core.model.InteractiveAction;
import com.tencent.tcic.core.model.params.custom.CustomMsgParams;
import com.tencent.tcic.core.model.params.custom.SendCustomMsgParams;

public class CustomMsgRouter extends BaseJsMsgRouter {

    public static final String TAG = "TCICCustomMsgRouter";

    public CustomMsgRouter(IEvaluateJsListener jsListener, ITCICClassEventListener classEventListener) {
        super(jsListener, classEventListener);
    }

    @Override
    public void handleAction(InteractiveAction action) {
        super.handleAction(action);

        switch (action.getHead().getAction()) {
            case "registerCustomRecvCb":
                handleRegisterCustomRecv(action);
                break;
            case "sendCustomMsg":
                handleSendCustomMsg(action);
                break;
            default:
                break;
        }
    }

    private void handleRegisterCustomRecv(InteractiveAction action) {
        // The cast assumes InteractiveAction.parse built CustomMsgParams for this action name; any
        // other params type throws ClassCastException.
        CustomMsgParams params = (CustomMsgParams) action.getParams();
        classEventListener.onRegistCustomRecvCb(params.getFunc());
    }

    private void handleSendCustomMsg(InteractiveAction action) {
        SendCustomMsgParams params = (SendCustomMsgParams) action.getParams();
        classEventListener.onCustomMessageReceive(params.toString());
    }

}
