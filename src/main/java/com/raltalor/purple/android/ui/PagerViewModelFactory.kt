/*
 * Lets a screen get its view model from Dagger: create() uses the requested class only to check
 * that the provided instance is one.
 */
package com.raltalor.purple.android.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

/**
 * [ViewModelProvider.Factory] creating the screen's view model [VM] from its injected [Provider].
 */
class PagerViewModelFactory<VM : ViewModel> @Inject constructor(
    private val viewModelProvider: Provider<VM>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = viewModelProvider.get()
        // A mismatch throws IllegalArgumentException, which guards the unchecked cast below.
        require(modelClass.isInstance(viewModel)) { "Unknown view model class $modelClass" }
        return viewModel as T
    }
}
