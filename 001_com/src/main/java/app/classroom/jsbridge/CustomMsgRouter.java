package app.classroom.jsbridge;

import com.tencent.tcic.core.IEvaluateJsListener;
import com.tencent.tcic.core.ITCICClassEventListener;
import com.tencent.tcic.core.model.InteractiveAction;
import com.tencent.tcic.core.model.params.custom.CustomMsgParams;
import com.tencent.tcic.core.model.params.custom.SendCustomMsgParams;

public class CustomMsgRouter extends BaseJsMsgRouter {

    public static final String TAG2 = "TCICCustomMsgRouter";

    public CustomMsgRouter(IEvaluateJsListener jsListener, ITCICClassEventListener classEventListener) {
        super(jsListener, classEventListener);
    }

    @Override
    public void handleAction(InteractiveAction action) {
        super.handleAction(action);

        switch (action.a().a()) {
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
        CustomMsgParams params = (CustomMsgParams) action.f();
        classEventListener.onRegistCustomRecvCb(params.b());
    }

    private void handleSendCustomMsg(InteractiveAction action) {
        SendCustomMsgParams params = (SendCustomMsgParams) action.f();
        classEventListener.onCustomMessageReceive(params.toString());
    }

}
