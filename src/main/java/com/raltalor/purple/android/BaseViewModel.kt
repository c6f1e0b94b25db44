package com.raltalor.purple.android

import androidx.lifecycle.ViewModel

/**
 * Base class for all View Models.
 */
abstract class BaseViewModel : ViewModel()
