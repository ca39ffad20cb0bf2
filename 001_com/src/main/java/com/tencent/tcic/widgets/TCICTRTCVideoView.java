package com.tencent.tcic.widgets;

import android.content.Context;

import com.tencent.tcic.core.render.ui.ITCICVideoView;
import com.tencent.trtc.TRTCCloudVideoView;

/**
 * Engine video view for one user stream; key is the userId_viewType form of UserLayoutParams.getKey().
 */
public class TCICTRTCVideoView extends TRTCCloudVideoView implements ITCICVideoView {
    public String userId;
    /**
     * Matched against UserLayoutParams.getKey() in TCICVideoContainer.updateVideoView; a view
     * whose key is still null is never matched there.
     */
    public String key;

    public TCICTRTCVideoView(Context context) {
        super(context);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
