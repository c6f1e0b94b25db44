package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * This class represents a content of a {@link ContentBundle} completely described by a bundle's
 * content.xml file.
 *
 * @see ContentBundle
 */
@Root(strict = false)
public class Content implements Parcelable {

    /**
     * {@code Parcelable} creator to elements of type {@code Content}.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(final Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(final int size) {
            return new Content[size];
        }
    };

    /**
     * Attribute to specify a target, which can be accessed via another URL.
     */
    @Attribute(name = "alias", required = false)
    private String mAlias;

    /**
     * Strategy describing how the contents are fitted.
     */
    @Element(name = "contentsFitStrategy", required = false)
    private String mContentsFitStrategy;

    @Element(name = "customData", required = false)
    private String mCustomData;

    /**
     * Map containing any number of descriptions marked with their corresponding locale attribute.
     */
    @ElementMap(attribute = true, entry = "description", inline = true, key = "locale", required = false)
    private Map<String, String> mDescriptions = new HashMap<String, String>();

    @Attribute(name = "excludeFromPaging", required = false)
    private boolean mExcludeFromPaging;

    /**
     * Attribute which identifies a target within the whole bundle and must be unique.
     */
    @Attribute(name = "uuid", required = true)
    private String mId;

    @Attribute(name = "isPreviewContent", required = false)
    private boolean mIsPreviewContent;

    /**
     * Attribute to declare the page count of this content.
     */
    @Attribute(name = "pageCount", required = false)
    private Integer mPageCount;

    /**
     * Attribute to declare the page index of this content.
     */
    @Attribute(name = "pageIndex", required = true)
    private int mPageIndex;

    /**
     * Attribute to declare the page number of this content.
     */
    @Attribute(name = "pageNumber", required = true)
    private int mPageNumber;

    /**
     * Attribute to declare the page label of this content, i.e. vii
     */
    @Attribute(name = "pageLabel", required = false)
    private String mPageLabel;

    @Attribute(name = "placeholder", required = false)
    private boolean mPlaceholder;

    /**
     * Element specifies poster image as target.
     */
    @Element(name = "posterURL", required = false)
    private String mPosterUrl;

    /**
     * Contains settings for sharing.
     */
    @Element(name = "sharing", required = false)
    private SharingProperties mSharing;

    /**
     * Map containing any number of section names marked with their corresponding locale attribute.
     */
    @ElementMap(attribute = true, entry = "section", inline = true, key = "locale", required = false)
    private Map<String, String> mSections = new HashMap<String, String>();

    /**
     * Attribute (a valid URL) to specify the actual target of a content.
     */
    @Attribute(name = "targetURL", required = true)
    private String mTargetUrl;

    /**
     * Attribute to declare the target UTI.
     */
    @Attribute(name = "targetUTI", required = true)
    private String mTargetUti;

    /**
     * Map containing any number of titles marked with their corresponding locale attribute.
     */
    @ElementMap(attribute = true, entry = "title", inline = true, key = "locale", required = false)
    private Map<String, String> mTitles = new HashMap<String, String>();

    /**
     * Element specifies cropped thumbnail image as target.
     */
    @Element(name = "thumbnailURL", required = false)
    private String mThumbnailUrl;

    /**
     * Unmarshals a {@link Parcel} to create a {@link Content} instance.
     *
     * @param source {@code Parcel} which contains the data to be unmarshalled.
     */
    @SuppressWarnings("unchecked")
    private Content(final Parcel source) {
        mId = source.readString();
        mAlias = source.readString();
        mTargetUrl = source.readString();
        mTargetUti = source.readString();
        mPageIndex = source.readInt();
        mPageNumber = source.readInt();
        mPageCount = (Integer) source.readValue(Integer.class.getClassLoader());
        mPageLabel = source.readString();
        mIsPreviewContent = source.readByte() != 0;
        mPlaceholder = source.readByte() != 0;
        mExcludeFromPaging = source.readByte() != 0;
        source.readMap(mSections, String.class.getClassLoader());
        source.readMap(mTitles, String.class.getClassLoader());
        source.readMap(mDescriptions, String.class.getClassLoader());
        mThumbnailUrl = source.readString();
        mPosterUrl = source.readString();
        mContentsFitStrategy = source.readString();
        mSharing = source.readParcelable(SharingProperties.class.getClassLoader());
        mCustomData = source.readString();
    }

    /** Empty constructor. */
    public Content() {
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
        final Content content = (Content) another;
        return mPageIndex == content.mPageIndex
                && mPageNumber == content.mPageNumber
                && mIsPreviewContent == content.mIsPreviewContent
                && mPlaceholder == content.mPlaceholder
                && mExcludeFromPaging == content.mExcludeFromPaging
                && Objects.equals(mId, content.mId)
                && Objects.equals(mAlias, content.mAlias)
                && Objects.equals(mTargetUrl, content.mTargetUrl)
                && Objects.equals(mTargetUti, content.mTargetUti)
                && Objects.equals(mPageCount, content.mPageCount)
                && Objects.equals(mPageLabel, content.mPageLabel)
                && Objects.equals(mSections, content.mSections)
                && Objects.equals(mTitles, content.mTitles)
                && Objects.equals(mDescriptions, content.mDescriptions)
                && Objects.equals(mThumbnailUrl, content.mThumbnailUrl)
                && Objects.equals(mPosterUrl, content.mPosterUrl)
                && Objects.equals(mContentsFitStrategy, content.mContentsFitStrategy)
                && Objects.equals(mSharing, content.mSharing)
                && Objects.equals(mCustomData, content.mCustomData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mAlias, mTargetUrl, mTargetUti, mPageCount, mPageLabel, mSections, mTitles, mDescriptions, mThumbnailUrl, mPosterUrl, mContentsFitStrategy, mSharing, mCustomData, mPageIndex, mPageNumber, mIsPreviewContent, mPlaceholder, mExcludeFromPaging);
    }

    /** @return Alias of this content. */
    public String getAlias() {
        return mAlias;
    }

    public String getContentsFitStrategy() {
        return mContentsFitStrategy;
    }

    /**
     * @return Custom meta data of this content.
     */
    public String getCustomData() {
        return mCustomData;
    }

    /**
     * @return Immutable descriptions map containing language-specific short description of the
     *         content.
     */
    public Map<String, String> getDescriptions() {
        return Collections.unmodifiableMap(mDescriptions);
    }

    /**
     * @return Identifier within the bundle.
     *         <p/>
     *         An id is unique within a bundle.
     */
    public String getId() {
        return mId;
    }

    /** @return Page count of this target. */
    public Integer getPageCount() {
        return mPageCount;
    }

    /** @return Page index of this target. */
    public int getPageIndex() {
        return mPageIndex;
    }

    /**
     * @return User-facing page label (viz. vii, A-3)
     */
    public String getPageLabel() {
        return mPageLabel;
    }

    /**
     * @return page number of this page
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /** @return URL to poster image. */
    public String getPosterUrl() {
        return mPosterUrl;
    }

    /**
     * @return Immutable sections map containing language-specific section descriptions for this
     *         content.
     */
    public Map<String, String> getSections() {
        return Collections.unmodifiableMap(mSections);
    }

    /**
     * @return Sharing information for this {@link Content}.
     */
    public SharingProperties getSharing() {
        return mSharing;
    }

    /** @return URL to this target. */
    public String getTargetUrl() {
        return mTargetUrl;
    }

    /** @return Target UTI. */
    public String getTargetUti() {
        return mTargetUti;
    }

    /** @return URL to thumbnail image. */
    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    /**
     * @return Immutable titles map containing language-specific titles for this content.
     */
    public Map<String, String> getTitles() {
        return Collections.unmodifiableMap(mTitles);
    }

    /**
     * @return Whether to exclude this content from paging or not.
     */
    public boolean isExcludeFromPaging() {
        return mExcludeFromPaging;
    }

    /**
     * @return Whether this page is a placeholder page or not.
     */
    public boolean isPlaceholder() {
        return mPlaceholder;
    }

    /**
     * @return Whether this content is a preview one or not.
     */
    public boolean isPreviewContent() {
        return mIsPreviewContent;
    }

    /**
     * @param alias Alias of this content.
     */
    public void setAlias(final String alias) {
        mAlias = alias;
    }

    public void setContentsFitStrategy(final String contentsFitStrategy) {
        mContentsFitStrategy = contentsFitStrategy;
    }

    /**
     * @param customData Custom meta data of this content.
     */
    public void setCustomData(final String customData) {
        mCustomData = customData;
    }

    /**
     * @param descriptions A map containing language-specific descriptions for this content.
     */
    public void setDescriptions(final Map<String, String> descriptions) {
        mDescriptions = new HashMap<String, String>(descriptions);
    }

    /**
     * @param excludeFromPaging Whether to exclude this content from paging or not.
     */
    public void setExcludeFromPaging(final boolean excludeFromPaging) {
        mExcludeFromPaging = excludeFromPaging;
    }

    /**
     * @param id Identifier within the bundle.
     */
    public void setId(final String id) {
        mId = id;
    }

    /**
     * @param isPreviewContent Whether this content is a preview one or not.
     */
    public void setIsPreviewContent(final boolean isPreviewContent) {
        mIsPreviewContent = isPreviewContent;
    }

    /**
     * @param pageCount Page count of this target.
     */
    public void setPageCount(final Integer pageCount) {
        mPageCount = pageCount;
    }

    /**
     * @param pageIndex Page index of this target.
     */
    public void setPageIndex(final int pageIndex) {
        mPageIndex = pageIndex;
    }

    /**
     * @param pageLabel Page label
     */
    public void setPageLabel(final String pageLabel) {
        mPageLabel = pageLabel;
    }

    /**
     * @param pageNumber Page number of this target.
     */
    public void setPageNumber(final int pageNumber) {
        mPageNumber = pageNumber;
    }

    /**
     * @param placeholder Whether this content is a placeholder page or not.
     */
    public void setPlaceholder(final boolean placeholder) {
        mPlaceholder = placeholder;
    }

    /**
     * @param posterUrl URL to poster image.
     */
    public void setPosterUrl(final String posterUrl) {
        mPosterUrl = posterUrl;
    }

    /**
     * @param sections A map containing language-specific section descriptions for this content.
     */
    public void setSections(final Map<String, String> sections) {
        mSections = new HashMap<String, String>(sections);
    }

    /**
     * @param sharing New sharing information from this {@link Content}.
     */
    public void setSharing(final SharingProperties sharing) {
        mSharing = sharing;
    }

    /**
     * @param targetUrl URL to this target.
     */
    public void setTargetUrl(final String targetUrl) {
        mTargetUrl = targetUrl;
    }

    /**
     * @param targetUti Target UTI.
     */
    public void setTargetUti(final String targetUti) {
        mTargetUti = targetUti;
    }

    /**
     * @param thumbnailUrl URL to thumbnail image.
     */
    public void setThumbnailUrl(final String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    /**
     * @param titles A map containing language-specific titles for this content.
     */
    public void setTitles(final Map<String, String> titles) {
        mTitles = new HashMap<String, String>(titles);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mId);
        dest.writeString(mAlias);
        dest.writeString(mTargetUrl);
        dest.writeString(mTargetUti);
        dest.writeInt(mPageIndex);
        dest.writeInt(mPageNumber);
        dest.writeValue(mPageCount);
        dest.writeString(mPageLabel);
        dest.writeByte(mIsPreviewContent ? (byte) 1 : 0);
        dest.writeByte(mPlaceholder ? (byte) 1 : 0);
        dest.writeByte(mExcludeFromPaging ? (byte) 1 : 0);
        dest.writeMap(mSections);
        dest.writeMap(mTitles);
        dest.writeMap(mDescriptions);
        dest.writeString(mThumbnailUrl);
        dest.writeString(mPosterUrl);
        dest.writeString(mContentsFitStrategy);
        dest.writeParcelable(mSharing, flags);
        dest.writeString(mCustomData);
    }
}
