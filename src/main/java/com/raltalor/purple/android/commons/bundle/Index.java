package com.raltalor.purple.android.commons.bundle;

import actionurl.ActionUrlExtractor;
import actionurl.ActionUrlPatterns;
import actionurl.UrlNormalizer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This class represents the index property of a {@link ContentBundle} completely described by a
 * bundle's content.xml file.
 *
 * @see ContentBundle
 * @see Content
 */
@Root(strict = false)
@SuppressWarnings("UnusedDeclaration")
public class Index implements Parcelable {

    /**
     * {@code Parcelable} creator to elements of type {@code Index}.
     */
    public static final Creator<Index> CREATOR = new Creator<Index>() {
        @Override
        public Index createFromParcel(final Parcel source) {
            return new Index(source);
        }

        @Override
        public Index[] newArray(final int size) {
            return new Index[size];
        }
    };

    /**
     * List of all contents.
     */
    @ElementList(entry = "content", inline = true, required = false)
    private List<Content> mContents;

    /**
     * Unmarshals a {@link Parcel} to create a {@link Index} instance.
     *
     * @param source {@code Parcel} which contains the data to be unmarshalled.
     */
    private Index(final Parcel source) {
        mContents = new ArrayList<Content>();
        source.readTypedList(mContents, Content.CREATOR);
    }

    /** Empty constructor. */
    public Index() {
        mContents = new ArrayList<Content>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object another) {
        if (this == another) {
            return true;
        }
        if (another == null || getClass() != another.getClass()) {
            return false;
        }
        final Index index = (Index) another;
        return Objects.equals(mContents, index.mContents);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mContents);
    }

    /**
     * @param alias The identifier that was assigned to the content in the bundle. Should not be
     *              {@code null}.
     * @return The first content found by alias, or {@code null}, if nothing was found.
     */
    public Content findContentByAlias(final String alias) {
        for (final Content content : mContents) {
            if (alias.equals(content.getAlias())) {
                return content;
            }
        }
        return null;
    }

    /**
     * @param id The identifier that was assigned to the content in the bundle. Should not be {@code
     *           null}.
     * @return The first content found by id, or {@code null}, if nothing was found.
     */
    public Content findContentById(final String id) {
        for (final Content content : mContents) {
            if (id.equals(content.getId())) {
                return content;
            }
        }
        return null;
    }

    /**
     * @param index The page index of a content. Should be greater or equal to zero.
     * @return The first content found by index, or {@code null}, if nothing was found.
     */
    public Content findContentByPageIndex(final int index) {
        if (index < 0) {
            return null;
        }

        for (final Content content : mContents) {
            if (index == content.getPageIndex()) {
                return content;
            }
        }
        return null;
    }

    /**
     * @param targetUrl The target url of the content. Shouldn't be {@code null}.
     * @return The first content found by targetUrl, or {@code null}, if nothing was found.
     */
    public Content findContentByTargetUrl(final String targetUrl) {
        if (targetUrl == null) {
            return null;
        }

        final String url = ActionUrlExtractor.extract(UrlNormalizer.normalize(targetUrl));
        if (url == null) {
            return null;
        }

        final Matcher idMatcher = ActionUrlPatterns.idPattern.matcher(url);
        final Matcher aliasMatcher = ActionUrlPatterns.aliasPattern.matcher(url);
        final Matcher pageIndexMatcher = ActionUrlPatterns.pageIndexPattern.matcher(url);

        if (aliasMatcher.matches()) {
            return findContentByAlias(aliasMatcher.group(1));
        } else if (pageIndexMatcher.matches()) {
            int pageIndex = Integer.valueOf(pageIndexMatcher.group(1));
            return findContentByPageIndex(pageIndex);
        } else if (idMatcher.matches()) {
            return findContentById(idMatcher.group(1));
        } else {
            for (final Content contentInIndex : mContents) {
                if (targetUrl.equals(contentInIndex.getTargetUrl())) {
                    return contentInIndex;
                }
            }
        }

        return null;
    }

    /**
     * This methods searches a content with the given pageIndex and returns the position inside the
     * index.
     *
     * If the pageIndex parameter equals to {@code null}, the method returns {@code 0}.
     * To check if the content with the given pageIndex was not found one needs to use the {@link
     * #findContentByPageIndex(int)} method.
     *
     * @param pageIndex A content to search in the index. Shouldn't be {@code null}.
     * @return The first position of the content found by pageIndex, or {@code 0}, if nothing was
     * found.
     */
    public int findIndexOfPageIndex(final Integer pageIndex) {
        if (pageIndex == null) {
            return 0;
        }

        for (final Content contentInIndex : mContents) {
            if (pageIndex.equals(contentInIndex.getPageIndex())) {
                return mContents.indexOf(contentInIndex);
            }
        }

        return 0;
    }

    /**
     * @return Immutable list of all contents.
     */
    public List<Content> getContents() {
        return Collections.unmodifiableList(mContents);
    }

    /**
     * @return {@code true} if the index has only pages which are marked as excludedFromPaging,
     * otherwise {@code false}
     */
    public boolean hasOnlyExcludedPages() {
        for (final Content content : getContents()) {
            if (!content.isExcludeFromPaging()) {
                return false;
            }
        }

        return true;
    }

    /**
     * @param contents Contents to set as child for index property.
     */
    public void setContents(final List<Content> contents) {
        mContents = new ArrayList<Content>(contents);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(mContents);
    }
}
