// Stand-in for the web kernel library; see README.md.
package com.tencent.smtt.export.external.embeddedwidget.interfaces;

import java.util.Map;

/**
 * Stand-in for the web kernel library: registered with a web view for tag names; asked for a
 * client each time the page adds an element of one of those tags (null: no native widget).
 */
public interface IEmbeddedWidgetClientFactory {
    IEmbeddedWidgetClient createWidgetClient(String tagName, Map<String, String> attributes,
                                             IEmbeddedWidget embeddedWidget);
}
