package state.holder;

final class StateHolder {

    int value;

    StateHolder(AttributeConfig config) {}

    private StateHolder() {}

}
