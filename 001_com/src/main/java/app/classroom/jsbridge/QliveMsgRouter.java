/*
 * Router for the qlive module that only logs each action through the base class; it posts no
 * callback and forwards nothing.
 */
package app.classroom.jsbridge;

import com.tencent.tcic.core.IEvaluateJsListener;
import com.tencent.tcic.core.model.InteractiveAction;

public class QliveMsgRouter extends BaseJsMsgRouter {

    public static final String TAG = "TCICQliveMsgRouter";

    public QliveMsgRouter(IEvaluateJsListener jsListener) {
        super(jsListener);
    }

    @Override
    public void handleAction(InteractiveAction action) {
        super.handleAction(action);
    }
}
