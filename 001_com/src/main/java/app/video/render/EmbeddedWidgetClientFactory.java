/*
 * Creates the client for an embedded page element. It logs the tag and its attributes, then
 * returns a RenderEmbeddedWidgetClient when the tag is TCIC-VIDEO in any letter case, and null for
 * every other tag.
 */
package app.video.render;

import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget;
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient;
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClientFactory;
import com.tencent.tcic.common.log.Logger;

import java.util.Map;

public class EmbeddedWidgetClientFactory implements IEmbeddedWidgetClientFactory {
    public static final String TAG = "EmbeddedWidgetClientFactory";

    @Override
    public IEmbeddedWidgetClient createWidgetClient(String tagName, Map<String, String> attributes,
                                                    IEmbeddedWidget embeddedWidget) {
        // The attributes map must be non-null, because toString is called on it before the tag is
        // checked.
        Logger.i(TAG, "createWidgetClient",  "render checkpoint [1]: tagName:" + tagName + ", attributes:" + attributes.toString());
        // The match ignores case, so "tcic-video" and "Tcic-Video" both get a render client.
        if (tagName.equalsIgnoreCase("TCIC-VIDEO")) {
            return new RenderEmbeddedWidgetClient(tagName, attributes, embeddedWidget);
        }
        return null;
    }
}
