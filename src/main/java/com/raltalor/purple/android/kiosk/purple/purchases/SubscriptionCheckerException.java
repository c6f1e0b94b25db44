/*
 * Abstract checked exception for failed subscription checks, with three nested kinds for unknown,
 * forbidden and offline failures, each fixed to its own message. The nested constructors are
 * package-private, so code outside this package gets instances only from the create factories and
 * can tell the kinds apart with instanceof.
 */
package com.raltalor.purple.android.kiosk.purple.purchases;

public abstract class SubscriptionCheckerException extends Exception {

    public SubscriptionCheckerException(String m) {
        super(m);
    }

    public static SubscriptionCheckerException createForbidden() {
        return new SubscriptionCheckerForbiddenException();
    }

    public static SubscriptionCheckerException createUnknown() {
        return new SubscriptionCheckerUnknownException();
    }

    public static SubscriptionCheckerException createOffline() {
        return new SubscriptionCheckerOfflineException();
    }

    public static class SubscriptionCheckerUnknownException extends SubscriptionCheckerException {
        SubscriptionCheckerUnknownException() {
            super("Unknown error");
        }
    }

    public static class SubscriptionCheckerForbiddenException extends SubscriptionCheckerException {
        SubscriptionCheckerForbiddenException() {
            super("Forbidden");
        }
    }

    public static class SubscriptionCheckerOfflineException extends SubscriptionCheckerException {
        SubscriptionCheckerOfflineException() {
            super("Offline");
        }
    }

}
