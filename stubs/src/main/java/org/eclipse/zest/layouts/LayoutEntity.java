// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.layouts;

/**
 * Something a layout algorithm places: its top-left corner and its size.
 */
public interface LayoutEntity {

	void setLocationInLayout(double x, double y);

	double getXInLayout();

	double getYInLayout();

	double getWidthInLayout();

	double getHeightInLayout();
}
