/*
 * Mutable description of one page: its identifiers and position (alias, page index, page number,
 * label), display text, content and thumbnail URIs, sharing settings and several flags. Values
 * arrive only through the setters and leave through the getters, with nothing validated or
 * derived. PKPages searches lists of these by id, alias and page index, and a PKTOCEntry can point
 * at one. toString renders every field for logging.
 */
package de.lanlalio.purplekit;

import android.net.Uri;

public class PKPage extends PKObject {

    private String mAlias;
    /**
     * Free-form string; this class attaches no meaning or allowed values to it.
     */
    private String mContentsFitStrategy;
    private String mCustomData;
    /**
     * The boolean flags start as false until their setters are called.
     */
    private boolean mExcludeFromPaging;
    /**
     * Boxed so an unset index stays null rather than 0; PKPages unboxes it when comparing against
     * an int, so it needs a value on every page those lookups visit.
     */
    private Integer mPageIndex;
    private String mPageLabel;
    /**
     * Also boxed, so null means no page number has been assigned.
     */
    private Integer mPageNumber;
    private boolean mPlaceholder;
    private boolean mSharingEnabled;
    private String mSharingText;
    /**
     * Uri fields are stored exactly as passed in, with no parsing or check that they are absolute.
     */
    private Uri mSharingURL;
    private String mShortTitle;
    private boolean mShowPurchaseSuggestion;
    private Uri mThumbnailURL;
    private String mTitle;
    private Uri mURL;
    private String mUTI;

    public String getAlias() {
        return mAlias;
    }

    public String getContentsFitStrategy() {
        return mContentsFitStrategy;
    }

    public String getCustomData() {
        return mCustomData;
    }

    /**
     * Returns null when setPageIndex was never called or was passed null.
     */
    public Integer getPageIndex() {
        return mPageIndex;
    }

    public String getPageLabel() {
        return mPageLabel;
    }

    public Integer getPageNumber() {
        return mPageNumber;
    }

    public String getSharingText() {
        return mSharingText;
    }

    public Uri getSharingURL() {
        return mSharingURL;
    }

    public String getShortTitle() {
        return mShortTitle;
    }

    public Uri getThumbnailURL() {
        return mThumbnailURL;
    }

    public String getTitle() {
        return mTitle;
    }

    public Uri getURL() {
        return mURL;
    }

    public String getUTI() {
        return mUTI;
    }

    public boolean isExcludeFromPaging() {
        return mExcludeFromPaging;
    }

    public boolean isPlaceholder() {
        return mPlaceholder;
    }

    public boolean isSharingEnabled() {
        return mSharingEnabled;
    }

    public boolean isShowPurchaseSuggestion() {
        return mShowPurchaseSuggestion;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public void setContentsFitStrategy(String contentsFitStrategy) {
        mContentsFitStrategy = contentsFitStrategy;
    }

    public void setCustomData(String customData) {
        mCustomData = customData;
    }

    public void setExcludeFromPaging(boolean excludeFromPaging) {
        mExcludeFromPaging = excludeFromPaging;
    }

    public void setPageIndex(Integer pageIndex) {
        mPageIndex = pageIndex;
    }

    public void setPageLabel(String pageLabel) {
        mPageLabel = pageLabel;
    }

    public void setPageNumber(Integer pageNumber) {
        mPageNumber = pageNumber;
    }

    public void setPlaceholder(boolean placeholder) {
        mPlaceholder = placeholder;
    }

    public void setSharingEnabled(boolean sharingEnabled) {
        mSharingEnabled = sharingEnabled;
    }

    public void setSharingText(String sharingText) {
        mSharingText = sharingText;
    }

    public void setSharingURL(Uri sharingURL) {
        mSharingURL = sharingURL;
    }

    public void setShortTitle(String shortTitle) {
        mShortTitle = shortTitle;
    }

    public void setShowPurchaseSuggestion(boolean showPurchaseSuggestion) {
        mShowPurchaseSuggestion = showPurchaseSuggestion;
    }

    public void setThumbnailURL(Uri thumbnailURL) {
        mThumbnailURL = thumbnailURL;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setURL(Uri URL) {
        mURL = URL;
    }

    public void setUTI(String UTI) {
        mUTI = UTI;
    }

    /**
     * Lists every field in a fixed order and wraps string fields in single quotes, so unset
     * references print as null; a fresh page shows mPageIndex=null and mPageLabel='null'.
     */
    @Override
    public String toString() {
        return "PKPage{" +
                "mPageIndex=" + mPageIndex +
                ", mPageNumber=" + mPageNumber +
                ", mPageLabel='" + mPageLabel + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mShortTitle='" + mShortTitle + '\'' +
                ", mAlias='" + mAlias + '\'' +
                ", mURL=" + mURL +
                ", mUTI='" + mUTI + '\'' +
                ", mShowPurchaseSuggestion=" + mShowPurchaseSuggestion +
                ", mContentsFitStrategy='" + mContentsFitStrategy + '\'' +
                ", mPlaceholder=" + mPlaceholder +
                ", mExcludeFromPaging=" + mExcludeFromPaging +
                ", mThumbnailURL=" + mThumbnailURL +
                ", mSharingEnabled=" + mSharingEnabled +
                ", mSharingText='" + mSharingText + '\'' +
                ", mSharingURL=" + mSharingURL +
                ", mCustomData='" + mCustomData + '\'' +
                '}';
    }
}
