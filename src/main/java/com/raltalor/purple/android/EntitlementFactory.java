/*
 * Produces a UserManager on demand by asking the PurpleUserManager provider for an instance and
 * passing it to the component's provideEntitlement method. The static helper checks the result for
 * null.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.entitlement.PurpleUserManager;
import com.raltalor.purple.android.entitlement.UserManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EntitlementFactory implements Factory<UserManager> {
    private final AppComponent component;

    private final Provider<PurpleUserManager> userManager;

    public EntitlementFactory(AppComponent component, Provider<PurpleUserManager> userManager) {
        this.component = component;
        this.userManager = userManager;
    }

    public static EntitlementFactory create(AppComponent component,
            Provider<PurpleUserManager> userManager) {
        return new EntitlementFactory(component, userManager);
    }

    public static UserManager provideEntitlement(AppComponent component,
            PurpleUserManager userManager) {
        // A null result from the component throws here instead of being returned.
        return Preconditions.checkNotNullFromProvides(component.provideEntitlement(userManager));
    }

    @Override
    public UserManager get() {
        // The provider is queried on every call, so instance reuse depends on that provider.
        return provideEntitlement(component, userManager.get());
    }
}
