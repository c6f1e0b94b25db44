/*
 * Produces a MenuViewModel by asking the component's provideAppMenu for one built from a
 * PurpleAppMenuManager, which get resolves from its provider on every call.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.menu.MenuViewModel;
import com.raltalor.purple.android.menu.PurpleAppMenuManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppMenuFactory implements Factory<MenuViewModel> {
    private final AppComponent component;

    private final Provider<PurpleAppMenuManager> managerProvider;

    public AppMenuFactory(AppComponent component, Provider<PurpleAppMenuManager> managerProvider) {
        this.component = component;
        this.managerProvider = managerProvider;
    }

    /**
     * Only wraps the given component and provider; nothing is resolved until get runs.
     */
    public static AppMenuFactory create(AppComponent component,
                                        Provider<PurpleAppMenuManager> managerProvider) {
        return new AppMenuFactory(component, managerProvider);
    }

    public static MenuViewModel provideAppMenu(AppComponent component, PurpleAppMenuManager manager) {
        // Throws a NullPointerException if provideAppMenu returns null.
        return Preconditions.checkNotNullFromProvides(component.provideAppMenu(manager));
    }

    @Override
    public MenuViewModel get() {
        // No view model is kept here; any reuse comes from the provider or the component.
        return provideAppMenu(component, managerProvider.get());
    }
}
