// Stand-in for the web kernel library; see README.md.
package com.tencent.smtt.export.external.embeddedwidget.interfaces;

/**
 * Stand-in for the web kernel library: the handle of one embedded widget (a page element of a
 * registered tag drawn by native code). The project only passes it along.
 */
public interface IEmbeddedWidget {
}
