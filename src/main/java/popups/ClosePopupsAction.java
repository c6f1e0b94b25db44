package popups;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

/**
 * Closes all open popups.
 */
public class ClosePopupsAction extends BaseAction {
}
