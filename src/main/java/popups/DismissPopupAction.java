package popups;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

/**
 * Toggles the popup with the given id.
 */
public class DismissPopupAction extends BaseAction {

    private String popupId;

    public String getPopupId() {
        return popupId;
    }

    public void setPopupId(String popupId) {
        this.popupId = popupId;
    }
}
