/*
 * Distinguishes whether a storytelling presenter pages through issues or articles.
 */
package com.raltalor.purple.android.presenter.storytelling

enum class PresenterMode {
    ISSUES,
    ARTICLES
}
