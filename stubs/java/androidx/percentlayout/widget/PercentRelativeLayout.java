/*
 * Stand-in for AndroidX's percent layout library (androidx.percentlayout), which no registry reachable here serves:
 * only the members the app calls. A RelativeLayout; the percentage sizes of children are not read, as no layout of
 * the app sets them.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
