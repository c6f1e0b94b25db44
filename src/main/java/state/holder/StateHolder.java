/*
 * Holds one mutable int; the constructor ignores the config it receives.
 */
package state.holder;

import com.raltalor.purple.android.tracking.AttributeConfig;

final class StateHolder {

    int value;

    StateHolder(AttributeConfig config) {}

    private StateHolder() {}

}
