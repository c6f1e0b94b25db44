/*
 * Lists the platforms the app can target: android and kindle.
 */
package com.raltalor.purple.android.config

enum class AppPlatform {
    android, kindle
}
