package com.raltalor.purple.android.consent

import android.view.View

public sealed class ConsentScreenEvent {

    /**
     * Indicates the start of a loading operation or state.
     */
    object Loading : ConsentScreenEvent()

    /**
     * Indicates that the consent screen has just been dismissed.
     */
    object Dismissed : ConsentScreenEvent()

    /**
     * Indicates that a specific event or task has been successfully completed.
     */
    object Completed : ConsentScreenEvent()

    /**
     * Represents an event where an error needs to be displayed.
     *
     * @property exception The exception containing details about the error.
     */
    data class ShowError(val exception: Throwable) : ConsentScreenEvent()

    /**
     * Represents an event where a view needs to be shown.
     *
     * @property view The [View] instance that needs to be displayed.
     */
    data class ShowView(val view: View) : ConsentScreenEvent()
}
