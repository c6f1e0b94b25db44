package subscriptions;

/**
 * A running task whose result is no longer wanted once disposed.
 */
public interface Subscription {
    void dispose();

    boolean isDisposed();
}
