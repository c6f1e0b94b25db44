package com.raltalor.purple.android;

/**
 * The factory to provide a MainActivityViewModel.
 */

public final class MainActivityViewModelFactory implements MainActivityViewModelCreator {

    private final MainActivityViewModelModule module;

    MainActivityViewModelFactory(MainActivityViewModelModule module) {
        this.module = module;
    }

    public static dagger.internal.i_2<MainActivityViewModelCreator> create(MainActivityViewModelModule module) {
        return dagger.internal.f_2.a(new MainActivityViewModelFactory(module));
    }

    @Override
    public MainActivityViewModel createViewModel(androidx.lifecycle.H_2 storeOwner) {
        return module.createViewModel(storeOwner);
    }
}
