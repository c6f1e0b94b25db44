/*
 * verify throws IllegalStateException on null and otherwise returns the same value.
 */
package util;

public final class Checks {

    private Checks() {
    }

    public static <T> T verify(T value) {
        if (value == null) {
            throw new IllegalStateException("Unexpected null value");
        }
        return value;
    }
}
