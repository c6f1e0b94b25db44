package com.raltalor.purple.android;

/**
 * Creates {@link MainActivityViewModel} instances.
 */

public final class MainActivityViewModelModule {

    public static MainActivityViewModelModule create() {
        return new MainActivityViewModelModule();
    }

    public static MainActivityViewModel newViewModel(androidx.lifecycle.H_2 storeOwner) {
        return new MainActivityViewModel(storeOwner);
    }

    public MainActivityViewModel createViewModel(androidx.lifecycle.H_2 storeOwner) {
        return newViewModel(storeOwner);
    }

}
