/*
 * Empty type under which the render manager stores and returns video views.
 */
package com.tencent.tcic.core.render.ui;

public interface ITCICVideoView {
}
