package com.tencent.tcic.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tcic.ITCICVideoContainerInterface;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.core.model.params.ui.UserLayoutParams;

/**
 * Lays the native video views over the class page. Positions come from the page in CSS pixels
 * (density-independent) and are scaled by the screen density.
 */
public class TCICVideoContainer extends FrameLayout implements ITCICVideoContainerInterface {
    public static final String TAG = "TCICVideoContainer";

    public TCICVideoContainer(Context context) {
        super(context);
    }

    public TCICVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private FrameLayout.LayoutParams toLayoutParams(UserLayoutParams params) {
        UserLayoutParams.PositionInfo position = params.getPositionInfo();
        if (position == null) {
            // No position yet: the view takes no room until an update gives one.
            return new FrameLayout.LayoutParams(0, 0);
        }
        // Example: left 10 and width 100 CSS pixels at density 2.75 give a 28 pixel margin (27.5
        // rounded) and a 275 pixel width.
        float density = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                Math.round(position.getWidth() * density), Math.round(position.getHeight() * density));
        lp.leftMargin = Math.round(position.getLeft() * density);
        lp.topMargin = Math.round(position.getTop() * density);
        return lp;
    }

    @Override
    public void addVideoView(TCICTRTCVideoView videoView, UserLayoutParams params) {
        Logger.i(TAG, "addVideoView", params.toString());
        // A view reused from the render manager may still sit in an earlier container.
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        addView(videoView, toLayoutParams(params));
    }

    @Override
    public void updateVideoView(UserLayoutParams params) {
        Logger.i(TAG, "updateVideoView", params.toString());
        // Only the first child with the same key is moved. An update for a key that has no view
        // here does nothing.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TCICTRTCVideoView
                    && params.getKey().equals(((TCICTRTCVideoView) child).getKey())) {
                child.setLayoutParams(toLayoutParams(params));
                return;
            }
        }
    }

    @Override
    public void removeVideoView(TCICTRTCVideoView videoView) {
        Logger.i(TAG, "removeVideoView", videoView.getKey());
        // Views are found by instance here, not by key.
        removeView(videoView);
    }

    /**
     * The page moves up by the keyboard height (pixels), so the views over it move with it.
     */
    @Override
    public void onKeyboardHeightChanged(int keyboardHeight) {
        Logger.i(TAG, "onKeyboardHeightChanged", "" + keyboardHeight);
        // Negative, so the whole container moves up. A height of 0 puts it back. Each view keeps
        // its layout params, so it stays at its page position relative to the container.
        setTranslationY(-keyboardHeight);
    }
}
