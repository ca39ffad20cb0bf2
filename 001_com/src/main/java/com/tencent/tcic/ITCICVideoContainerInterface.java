package com.tencent.tcic;

import com.tencent.tcic.core.model.params.ui.UserLayoutParams;
import com.tencent.tcic.widgets.TCICTRTCVideoView;

/**
 * The view that holds the natively rendered video views over the class page.
 */
public interface ITCICVideoContainerInterface {

    void addVideoView(TCICTRTCVideoView videoView, UserLayoutParams params);

    /**
     * No view is passed, so the view to change has to be found from params.
     */
    void updateVideoView(UserLayoutParams params);

    void removeVideoView(TCICTRTCVideoView videoView);

    void onKeyboardHeightChanged(int keyboardHeight);
}
