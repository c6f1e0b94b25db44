/*
 * Holds the settings of a file-opening action. The two enums parse text with a fallback default.
 * Several getters read the same fields under other names, so some setters feed two getters each.
 */
package com.raltalor.purple.storytellingengine.android.widget.action;

public class STOpenFileAction extends BaseAction {

    public enum Target {
        INTERNAL,
        EXTERNAL;

        /**
         * Matches the constant name ignoring case, so "external" and "EXTERNAL" both give
         * EXTERNAL; null or any other text gives INTERNAL, since equalsIgnoreCase(null) is false.
         */
        public static Target parse(String value) {
            for (Target target : values()) {
                if (target.name().equalsIgnoreCase(value)) {
                    return target;
                }
            }
            return INTERNAL;
        }
    }

    public enum Mode {
        MODAL,
        EMBEDDED;

        /**
         * Same rule as Target.parse: "embedded" gives EMBEDDED, while null or unknown text gives
         * MODAL.
         */
        public static Mode parse(String value) {
            for (Mode mode : values()) {
                if (mode.name().equalsIgnoreCase(value)) {
                    return mode;
                }
            }
            return MODAL;
        }
    }

    private String path;
    /**
     * Target and mode stay null until set; the parse defaults apply only when a caller goes
     * through parse.
     */
    private Target target;
    private Mode mode;
    private boolean showToolbar;
    private boolean animated;
    private boolean preview;
    private boolean reuseWindow;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isShowToolbar() {
        return showToolbar;
    }

    public void setShowToolbar(boolean showToolbar) {
        this.showToolbar = showToolbar;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isReuseWindow() {
        return reuseWindow;
    }

    public void setReuseWindow(boolean reuseWindow) {
        this.reuseWindow = reuseWindow;
    }

    /**
     * @return the URL to open (the parser's {@code URL} attribute)
     */
    public String getUrl() {
        // Reads path, so setPath("x") makes both getPath() and getUrl() return "x".
        return path;
    }

    /** The parser's {@code showTitleBar} attribute. */
    public boolean isShowTitleBar() {
        // Reads the animated field, so setAnimated decides this value as well as isAnimated.
        return animated;
    }

    /** The parser's {@code forceStatusBar} attribute. */
    public boolean isShowStatusBar() {
        // Reads preview, the same field as isPreview.
        return preview;
    }

    /** The parser's {@code showNavigation} attribute. */
    public boolean isShowNavigation() {
        // Reads showToolbar, the same field as isShowToolbar.
        return showToolbar;
    }

    /** The parser's {@code showAppLogo} attribute. */
    public boolean isShowAppLogo() {
        // Reads reuseWindow, the same field as isReuseWindow.
        return reuseWindow;
    }

    @Override
    public boolean isInline() {
        return true;
    }
}
