/*
 * Layout parameters that add a grid column, row and expanded flag to the standard width and
 * height, all shown to view debugging under layout.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.view.ViewDebug;
import android.view.ViewGroup;

public class WidgetLayoutParams extends ViewGroup.LayoutParams {
    @ViewDebug.ExportedProperty(category = "layout")
    public int columnIndex;

    @ViewDebug.ExportedProperty(category = "layout")
    public int rowIndex;

    @ViewDebug.ExportedProperty(category = "layout")
    public boolean expanded;

    public WidgetLayoutParams(int width, int height, int column, int row) {
        super(width, height);
        this.columnIndex = column;
        this.rowIndex = row;
    }
}
