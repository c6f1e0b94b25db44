/*
 * Holds a stage id and a loop flag as plain values on a BaseAction. getStageId and
 * getTargetStageId read the same field, and nothing is checked.
 */
package actions;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

public class JumpToPreviousSceneAction extends BaseAction {

    private String stageId;
    private boolean loop;

    public String getStageId() { return stageId; }
    public void setStageId(String stageId) { this.stageId = stageId; }
    public String getTargetStageId() { return stageId; }
    public void setLoop(boolean loop) { this.loop = loop; }
    public boolean isWrapping() { return loop; }
}
