package fullscreen;

/**
 * The default: fit inside the screen.
 */
public class DefaultFullscreenLayout extends FillInsideLayout {
}
