/*
 * The event of a text marker: whether it fires on entering or on leaving, and the actions to run
 * then.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import java.util.Collections;
import java.util.List;

public class STMarkerEvent {

    public enum MarkerEventType {
        ENTER("enter"),
        EXIT("exit");

        private final String value;

        MarkerEventType(String value) {
            this.value = value;
        }

        /**
         * Exact, case-sensitive match: "enter" gives ENTER, while "Enter", null or unknown text
         * gives null, so callers must handle a missing type.
         */
        public static MarkerEventType fromValue(String value) {
            for (MarkerEventType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    private MarkerEventType type;
    /**
     * Empty by default, so an event without actions can be iterated without a null check.
     */
    private List<BaseAction> actions = Collections.emptyList();

    public MarkerEventType getType() { return type; }
    public void setType(MarkerEventType type) { this.type = type; }
    public List<BaseAction> getActions() { return actions; }
    public void setActions(List<BaseAction> actions) { this.actions = actions; }
}
