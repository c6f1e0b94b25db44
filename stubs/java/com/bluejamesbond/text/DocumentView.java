/*
 * Stand-in for the TextJustify-Android library (com.bluejamesbond.text), which no registry serves: only the members
 * the app calls; lays text out for real with the platform's StaticLayout.
 */
package com.bluejamesbond.text;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ScrollView;

/*
 * Stand-in for the TextJustify-Android library (com.bluejamesbond.text), which no registry serves: only the members
 * the app calls. A scrolling view that shows the text of its document layout.
 */
public class DocumentView extends ScrollView {

    /** How laid out text is cached; this stand-in draws the layout directly. */
    public enum CacheConfig {
        NO_CACHE,
        AUTO_QUALITY
    }

    /** Told how a layout of the text progresses. */
    public interface ILayoutProgressListener {
        void onStart();

        void onFinish();

        void onProgressUpdate(float percentComplete);

        void onCancelled();
    }

    private final IDocumentLayout layout;

    private final View document;

    private ILayoutProgressListener layoutProgressListener;

    private CacheConfig cacheConfig = CacheConfig.AUTO_QUALITY;

    private int layoutWidth = -1;

    public DocumentView(Context context, IDocumentLayout layout) {
        super(context);
        this.layout = layout;
        document = new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                layoutDocument(width - getPaddingLeft() - getPaddingRight());
                setMeasuredDimension(width, layout.getMeasuredHeight());
            }

            @Override
            protected void onDraw(Canvas canvas) {
                layout.draw(canvas);
            }
        };
        addView(document);
    }

    public IDocumentLayout getLayout() {
        return layout;
    }

    public IDocumentLayout.LayoutParams getDocumentLayoutParams() {
        return layout.getLayoutParams();
    }

    public CharSequence getText() {
        return layout.getText();
    }

    public void setText(CharSequence text) {
        layout.setText(text);
        layoutWidth = -1;
        document.requestLayout();
        document.invalidate();
    }

    public void setOnLayoutProgressListener(ILayoutProgressListener listener) {
        layoutProgressListener = listener;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    private void layoutDocument(int width) {
        if (width <= 0 || width == layoutWidth) {
            return;
        }
        layoutWidth = width;
        ILayoutProgressListener listener = layoutProgressListener;
        if (listener != null) {
            listener.onStart();
        }
        layout.measure(width);
        if (listener != null) {
            listener.onProgressUpdate(1f);
            listener.onFinish();
        }
    }
}
