/*
 * Supplies the BookmarkRepository type by resolving a PurpleBookmarkManager and handing it to the
 * component's provideBookmarks; callers receive the component's return value after a null check.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.bookmarks.BookmarkRepository;
import com.raltalor.purple.android.bookmarks.PurpleBookmarkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BookmarkManagerFactory implements Factory<BookmarkRepository> {
    private final AppComponent component;

    private final Provider<PurpleBookmarkManager> managerProvider;

    public BookmarkManagerFactory(
            AppComponent component, Provider<PurpleBookmarkManager> managerProvider) {
        this.component = component;
        this.managerProvider = managerProvider;
    }

    public static BookmarkManagerFactory create(
                                                AppComponent component,
                                                Provider<PurpleBookmarkManager> managerProvider) {
        return new BookmarkManagerFactory(component, managerProvider);
    }

    public static BookmarkRepository provideBookmarks(AppComponent component, PurpleBookmarkManager manager) {
        // A null from provideBookmarks becomes a NullPointerException here rather than a null
        // repository further on.
        return Preconditions.checkNotNullFromProvides(component.provideBookmarks(manager));
    }

    @Override
    public BookmarkRepository get() {
        // Resolves the manager again on every call; no repository is cached in this factory.
        return provideBookmarks(component, managerProvider.get());
    }
}
