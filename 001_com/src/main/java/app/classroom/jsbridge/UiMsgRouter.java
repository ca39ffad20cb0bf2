/*
 * Handles actions of the tcicui module by updating shared SDK state. registerRender stores the
 * page's render params in Config, and the layout actions add, update or remove user layouts
 * through the UI manager. addUserRenderItem is acknowledged with code 0, and unknown names are
 * logged as unsupported.
 */
package app.classroom.jsbridge;

import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.core.IEvaluateJsListener;
import com.tencent.tcic.core.ITCICClassEventListener;
import com.tencent.tcic.core.model.InteractiveAction;
import com.tencent.tcic.core.model.params.ui.RegistRenderParams;
import com.tencent.tcic.core.model.params.ui.UserLayoutParams;

import org.json.JSONObject;

public class UiMsgRouter extends BaseJsMsgRouter {

    public static final String TAG = "TCICUIMsgRouter";

    public UiMsgRouter(IEvaluateJsListener jsListener, ITCICClassEventListener classEventListener) {
        super(jsListener, classEventListener);
    }

    @Override
    public void handleAction(InteractiveAction action) {
        super.handleAction(action);

        switch (action.getHead().getAction()) {
            case "registerRender":
                TCICManager.getInstance().
                        getConfig().
                        setRenderCallback((RegistRenderParams) action.getParams());
                break;
            case "onInitUserLayout":
                break;
            case "addOrUpdateUserLayout":
                // Add and update both go to updateLayout, so the UI manager decides whether the
                // layout is new.
                UserLayoutParams layoutParams = (UserLayoutParams) action.getParams();
                TCICManager.getInstance().getUiManager().updateLayout(layoutParams);

                break;
            case "removeUserLayout":
                UserLayoutParams layoutParam = (UserLayoutParams) action.getParams();
                TCICManager.getInstance().getUiManager().removeLayout(layoutParam);
                break;

            case "addUserRenderItem":
                // Only an acknowledgement with an empty JSON object; no render item is created
                // here.
                postCallback(action, 0, "", new JSONObject());
                break;

            default:
                Logger.w(TAG, "handleAction", action.getActionName(), -2, "not support action");
                break;
        }
    }
}
