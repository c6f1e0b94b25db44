/*
 * Declares an empty abstract class, which can be subclassed but never instantiated directly.
 */
package com.raltalor.purple.android.menu

abstract class MenuConstants
