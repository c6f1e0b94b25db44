/*
 * A singleton object with no members, so every reference yields the same instance.
 */
package com.raltalor.purple.android.consent

public object ConsentDefaults
