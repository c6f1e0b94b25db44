/*
 * Callback contract through which a listener receives a triggered BaseAction.
 */
package com.raltalor.purple.storytellingengine.android;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

public interface ActionListener {
    void onAction(BaseAction action);
}
