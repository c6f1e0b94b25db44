package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * Opens an action URL (the {@code open} action: attributes {@code URL}, {@code openExternally},
 * {@code immersiveMode}); handled by the engine's host.
 */
public class STOpenActionUrlAction extends FlagAction {

    private boolean forceActionUrlHandling;

    public String getActionUrl() {
        return getText();
    }

    public boolean isAllowOpenExternally() {
        return isHighlighted();
    }

    public boolean isImmersiveMode() {
        return isHidden();
    }

    /**
     * @return whether the URL goes to the action URL handlers even if the host could open it itself
     */
    public boolean isForceActionUrlHandling() {
        return forceActionUrlHandling;
    }

    public void setForceActionUrlHandling(boolean forceActionUrlHandling) {
        this.forceActionUrlHandling = forceActionUrlHandling;
    }
}
