// Stand-in for the web kernel library; see README.md.
package com.tencent.smtt.export.external.embeddedwidget.interfaces;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;

/**
 * Stand-in for the web kernel library: native side of one embedded widget; the kernel reports the
 * widget's life, surface, position and touches to it.
 */
public interface IEmbeddedWidgetClient {
    void onActive();

    void onDeactive();

    void onDestroy();

    boolean onTouchEvent(MotionEvent motionEvent);

    void onRectChanged(Rect rect);

    void onRequestRedraw();

    void onSurfaceCreated(Surface surface);

    void onSurfaceDestroyed(Surface surface);

    void onVisibilityChanged(boolean visible);
}
