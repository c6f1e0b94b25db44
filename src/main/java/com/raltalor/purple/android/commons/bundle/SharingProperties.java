package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The sharing settings of a {@link Content}: the text and the external url to share for the page.
 */
@Root(strict = false)
public class SharingProperties implements Parcelable {

    /**
     * {@code Parcelable} creator to elements of type {@code SharingProperties}.
     */
    public static final Creator<SharingProperties> CREATOR = new Creator<SharingProperties>() {
        @Override
        public SharingProperties createFromParcel(final Parcel source) {
            return new SharingProperties(source);
        }

        @Override
        public SharingProperties[] newArray(final int size) {
            return new SharingProperties[size];
        }
    };

    @Element(name = "text", required = false)
    private String mText;

    @Element(name = "externalURL", required = false)
    private String mExternalUrl;

    private SharingProperties(final Parcel source) {
        mText = source.readString();
        mExternalUrl = source.readString();
    }

    /** Empty constructor. */
    public SharingProperties() {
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
        final SharingProperties sharingProperties = (SharingProperties) another;
        return Objects.equals(mText, sharingProperties.mText)
                && Objects.equals(mExternalUrl, sharingProperties.mExternalUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mText, mExternalUrl);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mText);
        dest.writeString(mExternalUrl);
    }

    /** @return The text to share, or {@code null}. */
    public String getText() {
        return mText;
    }

    /** @return The url to share instead of the app's content url, or {@code null}. */
    public String getExternalUrl() {
        return mExternalUrl;
    }
}
