package common;

/**
 * The background and foreground drawables made for a widget style.
 */
public final class Pair2<B, F> {

    public final B background;
    public final F foreground;

    public Pair2(B background, F foreground) {
        this.background = background;
        this.foreground = foreground;
    }
}
