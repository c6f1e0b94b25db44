/*
 * Root FrameLayout of the engine. When measured, it asks the delegate's layout strategy for a
 * scale from the stage's size, its content size and the available space, and passes any changed
 * scale to the stage controller. It then measures its first child, the stage view, at exactly the
 * size the controller returns, while itself taking the full given size.
 */
package com.raltalor.purple.storytellingengine.android.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

import stage.Stage;

/**
 * Root view of an engine; holds the root stage view, fitted into this view with the engine's layout strategy.
 */
public class StorytellingView extends FrameLayout {

    private final StorytellingEngine engine;

    /**
     * Last scale handed to the controller. It starts at 0, so the first measure with a stage sets
     * the scale unless the strategy returns 0.
     */
    private float stageScale;

    public StorytellingView(Context context, StorytellingEngine engine) {
        super(context);
        this.engine = engine;
    }

    public StorytellingEngine getEngine() {
        return engine;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        StageController stageController = engine.getStage();
        // Without a stage or a child view, this measures as a plain FrameLayout.
        if (stageController == null || getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        Stage stage = stageController.getWidget();
        float scale = engine.getDelegate().getStrategy().computeLayout(getContext(), stage.getWidth(), stage.getHeight(),
                stage.getContentWidth(), stage.getContentHeight(), MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (scale != stageScale) {
            stageScale = scale;
            stageController.setScale(scale);
        }
        View stageView = getChildAt(0);
        int[] size = stageController.measure(stageView, widthMeasureSpec, heightMeasureSpec);
        // EXACTLY specs force the stage view to the controller's computed size, whatever its own
        // layout params say.
        stageView.measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
}
