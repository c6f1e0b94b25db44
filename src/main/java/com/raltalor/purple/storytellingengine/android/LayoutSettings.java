package com.raltalor.purple.storytellingengine.android;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

/**
 * Layout of stage views inside their scroll containers.
 */
public class LayoutSettings {

    /**
     * @return the gravity of the stage view inside the stage's scroll container
     */
    public int getGravity(StageController stageController) {
        View stageView = stageController.getStageView();
        ViewGroup.LayoutParams layoutParams = stageView != null ? stageView.getLayoutParams() : null;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            return ((FrameLayout.LayoutParams) layoutParams).gravity;
        }
        return Gravity.NO_GRAVITY;
    }
}
