package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This class represents the navigation property of a {@link ContentBundle} completely described by a
 * bundle's content.xml file.
 *
 * @see ContentBundle
 * @see NavigationNode
 */
@Root(strict = false)
public class Navigation implements Parcelable {

    /**
     * String representation for the NavigationType of type DEFAULT.
     */
    public static final String NAVIGATION_TYPE_DEFAULT = "default";

    /**
     * String representation for the NavigationType of type TOC.
     */
    public static final String NAVIGATION_TYPE_TOC = "toc";

    /**
     * {@code Parcelable} creator to elements of type {@code Navigation}.
     */
    public static final Creator<Navigation> CREATOR = new Creator<Navigation>() {
        @Override
        public Navigation createFromParcel(final Parcel source) {
            return new Navigation(source);
        }

        @Override
        public Navigation[] newArray(final int size) {
            return new Navigation[size];
        }
    };

    /**
     * List of all navigation nodes belonging to a navigation.
     */
    @ElementList(inline = true, name = "navigationNode", required = false)
    private List<NavigationNode> mNavigationNodes = new ArrayList<NavigationNode>();

    /**
     * Navigation type, such as "default" or "toc".
     */
    @Attribute(name = "type", required = false)
    private String mType;

    /**
     * Unmarshals a {@link Parcel} to create a {@link Navigation} instance.
     *
     * @param source {@code Parcel} which contains the data to be unmarshalled.
     */
    private Navigation(final Parcel source) {
        mType = source.readString();
        source.readTypedList(mNavigationNodes, NavigationNode.CREATOR);
    }

    /** Empty constructor. */
    public Navigation() {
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
        final Navigation navigation = (Navigation) another;
        return Objects.equals(mType, navigation.mType)
                && Objects.equals(mNavigationNodes, navigation.mNavigationNodes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mNavigationNodes);
    }

    /**
     * Finds the first {@link NavigationNode} with the specified targetUrl.
     *
     * @param targetUrl a URL to a target content
     * @return the first {@link NavigationNode} with the specified targetUrl, or null if there is no
     * such NavigationNode.
     */
    public NavigationNode findNavigationNodeByTargetUrl(final String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) {
            return null;
        }

        for (final NavigationNode candidate : mNavigationNodes) {
            if (targetUrl.equals(candidate.getTargetUrl())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * @return The list of navigation nodes, which are part of this navigation.
     */
    public List<NavigationNode> getNavigationNodes() {
        return Collections.unmodifiableList(mNavigationNodes);
    }

    /**
     * @return A String representation of the NavigationType.
     */
    public String getType() {
        return mType;
    }

    /**
     * @param nodes A list of {@code NavigationNode}s, which will be part of this navigation.
     */
    public void setNavigationNodes(final List<NavigationNode> nodes) {
        mNavigationNodes = new ArrayList<NavigationNode>(nodes);
    }

    /**
     * @param type A String representation of the NavigationType.
     */
    public void setType(final String type) {
        mType = type;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mType);
        dest.writeTypedList(mNavigationNodes);
    }
}
