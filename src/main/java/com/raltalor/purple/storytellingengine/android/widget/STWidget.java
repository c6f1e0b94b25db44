/*
 * Adds a tangibility setting to a base widget, parsed from lowercase strings, and includes it in
 * equality and hashing after the base class's own checks.
 */
package com.raltalor.purple.storytellingengine.android.widget;

public abstract class STWidget extends BaseWidget {

    protected TangibilityType tangibility;

    public TangibilityType getTangibility() {
        return tangibility;
    }

    public enum TangibilityType {
        ALL("all"),
        MOVABLE("movable"),
        ROTATABLE("rotatable");

        private final String value;

        TangibilityType(String value) {
            this.value = value;
        }

        /**
         * Case-sensitive scan of the three constants; input such as "Movable" or null matches none
         * and returns null instead of throwing.
         */
        public static TangibilityType fromValue(String value) {
            for (TangibilityType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means a subclass instance never equals a parent instance, even
        // with matching fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        STWidget stWidget = (STWidget) o;
        return tangibility == stWidget.tangibility;
    }

    public void setTangibility(TangibilityType tangibilityType) {
        tangibility = tangibilityType;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null tangibility contributes 0, so two widgets that are equal with null tangibility
        // still hash alike.
        result = 31 * result + (tangibility != null ? tangibility.hashCode() : 0);
        return result;
    }
}
