/*
 * Adapts a MainActivityViewModelModule to the MainActivityViewModelCreator interface, forwarding
 * each createViewModel call to the module.
 */
package com.raltalor.purple.android;

/**
 * The factory to provide a MainActivityViewModel.
 */

public final class MainActivityViewModelFactory implements MainActivityViewModelCreator {

    private final MainActivityViewModelModule module;

    MainActivityViewModelFactory(MainActivityViewModelModule module) {
        this.module = module;
    }

    /**
     * Dagger's InstanceFactory hands back this one factory object from every get, so all callers
     * share the same creator.
     */
    public static dagger.internal.Provider<MainActivityViewModelCreator> create(MainActivityViewModelModule module) {
        return dagger.internal.InstanceFactory.create(new MainActivityViewModelFactory(module));
    }

    @Override
    public MainActivityViewModel createViewModel(androidx.lifecycle.ViewModelStoreOwner storeOwner) {
        return module.createViewModel(storeOwner);
    }
}
