/*
 * Mutable table-of-contents entry holding display text (title, short title, teaser, section), an
 * alias, a thumbnail URI, a placeholder flag and a reference to its PKPage. PKTOC looks entries up
 * by alias and sorts them by title.
 */
package de.lanlalio.purplekit;

import android.net.Uri;

public class PKTOCEntry extends PKObject {

    private String mAlias;
    /**
     * Holds the same PKPage object passed to setPage, not a copy, so changes made through either
     * reference are seen by both.
     */
    private PKPage mPage;
    private boolean mPlaceholder;
    private String mSection;
    private String mShortTitle;
    private String mTeaser;
    private Uri mThumbnailURL;
    /**
     * PKTOC.sort compares this value, so it needs to be set on every entry before sorting.
     */
    private String mTitle;

    public String getAlias() {
        return mAlias;
    }

    public PKPage getPage() {
        return mPage;
    }

    public String getSection() {
        return mSection;
    }

    public String getShortTitle() {
        return mShortTitle;
    }

    public String getTeaser() {
        return mTeaser;
    }

    public Uri getThumbnailURL() {
        return mThumbnailURL;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isPlaceholder() {
        return mPlaceholder;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public void setPage(PKPage page) {
        mPage = page;
    }

    public void setPlaceholder(boolean placeholder) {
        mPlaceholder = placeholder;
    }

    public void setSection(String section) {
        mSection = section;
    }

    public void setShortTitle(String shortTitle) {
        mShortTitle = shortTitle;
    }

    public void setTeaser(String teaser) {
        mTeaser = teaser;
    }

    public void setThumbnailURL(Uri thumbnailURL) {
        mThumbnailURL = thumbnailURL;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}
