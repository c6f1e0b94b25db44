/*
 * Builds each MainActivityViewModel from the given ViewModelStoreOwner; the instance method just
 * forwards to the static newViewModel.
 */
package com.raltalor.purple.android;

/**
 * Creates {@link MainActivityViewModel} instances.
 */

public final class MainActivityViewModelModule {

    public static MainActivityViewModelModule create() {
        return new MainActivityViewModelModule();
    }

    public static MainActivityViewModel newViewModel(androidx.lifecycle.ViewModelStoreOwner storeOwner) {
        return new MainActivityViewModel(storeOwner);
    }

    /**
     * Returns a new view model on every call; nothing is reused.
     */
    public MainActivityViewModel createViewModel(androidx.lifecycle.ViewModelStoreOwner storeOwner) {
        return newViewModel(storeOwner);
    }

}
