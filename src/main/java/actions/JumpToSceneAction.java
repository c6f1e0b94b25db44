/*
 * Holds a scene id and a stage id as plain values on a BaseAction, with no checks, so either may
 * be null until it is set.
 */
package actions;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

public class JumpToSceneAction extends BaseAction {

    private String sceneId;
    private String stageId;

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    /**
     * Returns the same field as getStageId.
     */
    public String getTargetStageId() {
        return stageId;
    }
}
