/*
 * Builds a SoftBookmarkManager from SharedPreferences through the component's provideBookmarks,
 * with a fresh call on every get(). The static provideBookmarks can be used directly when a
 * SharedPreferences is already at hand; get() only adds the provider lookup.
 */
package com.raltalor.purple.android;

import android.content.SharedPreferences;

import com.raltalor.purple.android.bookmarks.SoftBookmarkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BookmarksFactory implements Factory<SoftBookmarkManager> {
    private final AppComponent component;

    private final Provider<SharedPreferences> sharedPreferences;

    public BookmarksFactory(AppComponent component,
            Provider<SharedPreferences> sharedPreferences) {
        this.component = component;
        this.sharedPreferences = sharedPreferences;
    }

    public static BookmarksFactory create(AppComponent component,
            Provider<SharedPreferences> sharedPreferences) {
        return new BookmarksFactory(component, sharedPreferences);
    }

    public static SoftBookmarkManager provideBookmarks(AppComponent component,
            SharedPreferences sharedPreferences) {
        // A null result from provideBookmarks ends in a NullPointerException instead of being
        // returned.
        return Preconditions.checkNotNullFromProvides(component.provideBookmarks(sharedPreferences));
    }

    @Override
    public SoftBookmarkManager get() {
        // The preferences provider is read on every call, and it decides whether the same instance
        // comes back.
        return provideBookmarks(component, sharedPreferences.get());
    }
}
