// Stand-in for the audio/video engine's video view; see README.md.
package com.tencent.trtc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the audio/video engine's video view: the view the engine draws a local or remote stream into.
 * The stand-in draws no media; the view only takes its place in the layout.
 */
public class TRTCCloudVideoView extends FrameLayout {

    public TRTCCloudVideoView(Context context) {
        super(context);
    }

    public TRTCCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
