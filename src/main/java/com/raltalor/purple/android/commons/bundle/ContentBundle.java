package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This class represents a complete content bundle including all information from its content.xml
 * file.
 *
 * @see Content
 */
@Root(strict = false)
public class ContentBundle implements Parcelable {

    /**
     * {@code Parcelable} creator to elements of type {@code ContentBundle}.
     */
    public static final Creator<ContentBundle> CREATOR = new Creator<ContentBundle>() {
        @Override
        public ContentBundle createFromParcel(final Parcel source) {
            return new ContentBundle(source);
        }

        @Override
        public ContentBundle[] newArray(final int size) {
            return new ContentBundle[size];
        }
    };

    /**
     * Index property of this content bundle.
     *
     * @see Index
     */
    @Element(name = "index", required = true)
    private Index mIndex = new Index();

    /**
     * Navigation property of this content bundle.
     *
     * @see Navigation
     */
    @ElementList(entry = "navigation", inline = true, required = false)
    private List<Navigation> mNavigations = new ArrayList<Navigation>();

    /**
     * Denotes whether this content bundle is a legacy file or not.
     */
    private boolean mLegacyBundle;

    /**
     * Denotes whether the table of contents is used in compatibility mode or not.
     */
    private boolean mTocCompatibilityMode;

    /**
     * Unmarshals a {@link Parcel} to create a {@link ContentBundle} instance.
     *
     * @param source {@code Parcel} which contains the marshalled data.
     */
    private ContentBundle(final Parcel source) {
        // Reads in the order writeToParcel writes: index, navigations, then the two flags.
        mIndex = source.readParcelable(Index.class.getClassLoader());
        // Appends to the list created by the field initializer, which runs before this body.
        source.readTypedList(mNavigations, Navigation.CREATOR);
        mLegacyBundle = source.readByte() != 0;
        mTocCompatibilityMode = source.readByte() != 0;
    }

    /** Empty constructor. */
    public ContentBundle() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares the same four fields that hashCode combines, so equal bundles always have equal
     * hash codes.
     */
    @Override
    public boolean equals(final Object another) {
        if (this == another) {
            return true;
        }
        if (another == null || getClass() != another.getClass()) {
            return false;
        }
        final ContentBundle contentBundle = (ContentBundle) another;
        if (mLegacyBundle != contentBundle.mLegacyBundle) {
            return false;
        }
        if (mTocCompatibilityMode != contentBundle.mTocCompatibilityMode) {
            return false;
        }
        if (mIndex != null ? !mIndex.equals(contentBundle.mIndex) : contentBundle.mIndex != null) {
            return false;
        }
        return mNavigations != null ? mNavigations.equals(contentBundle.mNavigations)
                : contentBundle.mNavigations == null;
    }

    /**
     * Returns the first navigation whose type matches ignoring case, or null. type must not be
     * null, and navigations without a type never match.
     */
    public Navigation findNavigationByType(String type) {
        for (Navigation navigation : mNavigations) {
            if (type.equalsIgnoreCase(navigation.getType())) {
                return navigation;
            }
        }
        return null;
    }

    /**
     * @return Index property of this content bundle.
     */
    public Index getIndex() {
        return mIndex;
    }

    /**
     * The immutable list of navigation properties of this content bundle.
     */
    public List<Navigation> getNavigations() {
        // Read-only view. setNavigations replaces the list, so views taken earlier keep the old
        // entries.
        return Collections.unmodifiableList(mNavigations);
    }

    @Override
    public int hashCode() {
        // Null fields contribute 0 and each flag contributes 1 or 0 before the multiply-by-31
        // step.
        int result = mIndex != null ? mIndex.hashCode() : 0;
        result = 31 * result + (mNavigations != null ? mNavigations.hashCode() : 0);
        result = 31 * result + (mLegacyBundle ? 1 : 0);
        result = 31 * result + (mTocCompatibilityMode ? 1 : 0);
        return result;
    }

    /**
     * @return Denotes whether this content bundle is a legacy file or not.
     */
    public boolean isLegacyBundle() {
        return mLegacyBundle;
    }

    /**
     * @param index New index property of this content bundle.
     */
    public void setIndex(final Index index) {
        mIndex = index;
    }

    /**
     * @param legacyBundle New value for the flag whether this content bundle is a legacy file or
     *                     not.
     */
    public void setLegacyBundle(final boolean legacyBundle) {
        // This flag has no XML binding, so it is set only here or restored from a parcel.
        mLegacyBundle = legacyBundle;
    }

    /**
     * @param navigations New navigation of this content bundle.
     */
    public void setNavigations(final List<Navigation> navigations) {
        mNavigations = new ArrayList<Navigation>(navigations);
    }

    /**
     * @param tocCompatibilityMode New value for the flag whether the table of contents is used in
     *                             compatibility mode or not.
     */
    public void setTocCompatibilityMode(final boolean tocCompatibilityMode) {
        mTocCompatibilityMode = tocCompatibilityMode;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The index is written with flags 0. A null index is carried through and read back as
        // null.
        dest.writeParcelable(mIndex, 0);
        dest.writeTypedList(mNavigations);
        dest.writeByte(mLegacyBundle ? (byte) 1 : 0);
        dest.writeByte(mTocCompatibilityMode ? (byte) 1 : 0);
    }
}
