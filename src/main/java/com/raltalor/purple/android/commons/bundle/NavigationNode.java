package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * This class represents a node of a {@link Navigation} which is completely described by a
 * bundle's content.xml file.
 */
@Root(strict = false)
public class NavigationNode implements Parcelable {

    /**
     * {@code Parcelable} creator to elements of type {@code NavigationNode}.
     */
    public static final Creator<NavigationNode> CREATOR = new Creator<NavigationNode>() {
        @Override
        public NavigationNode createFromParcel(final Parcel in) {
            return new NavigationNode(in);
        }

        @Override
        public NavigationNode[] newArray(final int size) {
            return new NavigationNode[size];
        }
    };

    /**
     * If this node is enabled.
     */
    @Attribute(name = "enabled", required = false)
    private boolean mEnabled = true;

    /**
     * Map containing any number of titles marked with their corresponding locale attribute.
     */
    @ElementMap(attribute = true, entry = "title", inline = true, key = "locale", required = false)
    private LinkedHashMap<String, String> mTitles = new LinkedHashMap<String, String>();

    /**
     * List of all child nodes of this NavigationNode.
     */
    @ElementList(name = "children", required = false)
    private List<NavigationNode> mChildNodes = new ArrayList<NavigationNode>();

    /**
     * Map containing any number of section names marked with their corresponding locale attribute.
     */
    private Map<String, String> mSections = new HashMap<String, String>();

    /**
     * Map containing any number of descriptions marked with their corresponding locale attribute.
     */
    private Map<String, String> mDescriptions = new HashMap<String, String>();

    /**
     * Attribute (a valid URL) to specify the actual target of a navigation node.
     */
    @Attribute(name = "targetURL", required = true)
    private String mTargetUrl;

    /**
     * Optional information for access restriction.
     */
    @Attribute(name = "access", required = false)
    private String mAccess;

    /**
     * Optional URL to an icon shown for normal state of this node.
     */
    @Element(name = "iconURL", required = false)
    private String mIconUrl;

    /**
     * Optional URL to an icon shown for active state of this node.
     */
    @Element(name = "activeIconURL", required = false)
    private String mActiveIconUrl;

    /**
     * The page label of this {@link NavigationNode}.
     */
    private String mPageLabel;

    /**
     * The index property of this {@link NavigationNode}.
     */
    private int mIndex;

    /**
     * The pageId of the referenced content. May be {@code null}.
     */
    private String mPageId;

    /**
     * The pageAlias of the referenced content. May be {@code null}.
     */
    private String mPageAlias;

    /**
     * The (potentially cropped) title.
     */
    private String mShortTitle;

    /**
     * Unmarshals a {@link Parcel} to create a {@link NavigationNode} instance.
     *
     * @param source {@code Parcel} which contains the data to be unmarshalled.
     */
    protected NavigationNode(final Parcel source) {
        mTargetUrl = source.readString();
        mAccess = source.readString();
        mIconUrl = source.readString();
        mActiveIconUrl = source.readString();
        mEnabled = source.readByte() != 0;

        int size = source.readInt();
        mTitles = new LinkedHashMap<String, String>(size);
        for (int i = 0; i < size; i++) {
            String key = source.readString();
            String value = source.readString();
            mTitles.put(key, value);
        }

        mChildNodes = source.createTypedArrayList(CREATOR);

        size = source.readInt();
        mSections = new HashMap<String, String>(size);
        for (int i = 0; i < size; i++) {
            String key = source.readString();
            String value = source.readString();
            mSections.put(key, value);
        }

        size = source.readInt();
        mDescriptions = new HashMap<String, String>(size);
        for (int i = 0; i < size; i++) {
            String key = source.readString();
            String value = source.readString();
            mDescriptions.put(key, value);
        }

        mPageLabel = source.readString();
        mIndex = source.readInt();
        mPageId = source.readString();
        mPageAlias = source.readString();
        mShortTitle = source.readString();
    }

    /**
     * Empty constructor.
     */
    public NavigationNode() {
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
        final NavigationNode node = (NavigationNode) another;
        return mEnabled == node.mEnabled
                && mIndex == node.mIndex
                && Objects.equals(mTargetUrl, node.mTargetUrl)
                && Objects.equals(mAccess, node.mAccess)
                && Objects.equals(mIconUrl, node.mIconUrl)
                && Objects.equals(mActiveIconUrl, node.mActiveIconUrl)
                && Objects.equals(mTitles, node.mTitles)
                && Objects.equals(mChildNodes, node.mChildNodes)
                && Objects.equals(mSections, node.mSections)
                && Objects.equals(mDescriptions, node.mDescriptions)
                && Objects.equals(mPageLabel, node.mPageLabel)
                && Objects.equals(mPageId, node.mPageId)
                && Objects.equals(mPageAlias, node.mPageAlias)
                && Objects.equals(mShortTitle, node.mShortTitle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTargetUrl, mAccess, mIconUrl, mActiveIconUrl, mTitles, mChildNodes, mSections, mDescriptions, mPageLabel, mPageId, mPageAlias, mShortTitle, mEnabled, mIndex);
    }

    /**
     * @return The access property of this {@link NavigationNode}.
     */
    public String getAccess() {
        return mAccess;
    }

    /**
     * @return The URL to an icon shown for active state of this node.
     */
    public String getActiveIconUrl() {
        return mActiveIconUrl;
    }

    /**
     * @return Immutable list of all child nodes of this NavigationNode.
     */
    public List<NavigationNode> getChildNodes() {
        return Collections.unmodifiableList(mChildNodes);
    }

    /**
     * @return Immutable descriptions map containing language-specific descriptions for this node.
     */
    public Map<String, String> getDescriptions() {
        return Collections.unmodifiableMap(mDescriptions);
    }

    /**
     * @return The URL to an icon shown for normal state of this node.
     */
    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * @return The index property of this {@link NavigationNode}.
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * @return The pageAlias property of this {@link NavigationNode}.
     */
    public String getPageAlias() {
        return mPageAlias;
    }

    /**
     * @return The pageId property of this {@link NavigationNode}.
     */
    public String getPageId() {
        return mPageId;
    }

    /**
     * @return The page label of this {@link NavigationNode}
     */
    public String getPageLabel() {
        return mPageLabel;
    }

    /**
     * @return Immutable sections map containing language-specific section descriptions for this
     * node.
     */
    public Map<String, String> getSections() {
        return Collections.unmodifiableMap(mSections);
    }

    /**
     * @return the value of the short title.
     */
    public String getShortTitle() {
        return mShortTitle;
    }

    /**
     * @return The target URL of this {@link NavigationNode}.
     */
    public String getTargetUrl() {
        return mTargetUrl;
    }

    /**
     * @return Immutable titles map containing language-specific titles for this node.
     */
    public Map<String, String> getTitles() {
        return Collections.unmodifiableMap(mTitles);
    }

    /**
     * @return If this node is enabled.
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * @param access The access property of this {@link NavigationNode}.
     */
    public void setAccess(final String access) {
        mAccess = access;
    }

    /**
     * @param activeIconUrl The URL to an icon shown for active state of this node.
     */
    public void setActiveIconUrl(final String activeIconUrl) {
        mActiveIconUrl = activeIconUrl;
    }

    /**
     * @param childNodes Child nodes of this node.
     */
    public void setChildNodes(final List<NavigationNode> childNodes) {
        mChildNodes = new ArrayList<NavigationNode>(childNodes);
    }

    /**
     * @param descriptions A map containing language-specific descriptions for this node.
     */
    public void setDescriptions(final Map<String, String> descriptions) {
        mDescriptions = new HashMap<String, String>(descriptions);
    }

    /**
     * @param enabled If the node is enabled or not.
     */
    public void setEnabled(final boolean enabled) {
        this.mEnabled = enabled;
    }

    /**
     * @param iconUrl The URL to an icon shown for normal state of this node.
     */
    public void setIconUrl(final String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * @param index Index of this {@link NavigationNode}.
     */
    public void setIndex(final int index) {
        mIndex = index;
    }

    /**
     * @param pageAlias The pageAlias property of this {@link NavigationNode}.
     */
    public void setPageAlias(final String pageAlias) {
        mPageAlias = pageAlias;
    }

    /**
     * @param pageId The pageId property of this {@link NavigationNode}.
     */
    public void setPageId(final String pageId) {
        mPageId = pageId;
    }

    /**
     * @param pageLabel The page label of this {@link NavigationNode}.
     */
    public void setPageLabel(final String pageLabel) {
        mPageLabel = pageLabel;
    }

    /**
     * @param sections A map containing language-specific section descriptions for this node.
     */
    public void setSections(final Map<String, String> sections) {
        mSections = new HashMap<String, String>(sections);
    }

    /**
     * @param shortTitle the new value of the short title to be accessed with {@link
     *                   #getShortTitle()}
     */
    public void setShortTitle(final String shortTitle) {
        mShortTitle = shortTitle;
    }

    /**
     * @param targetUrl The target URL of this {@link NavigationNode}.
     */
    public void setTargetUrl(final String targetUrl) {
        mTargetUrl = targetUrl;
    }

    /**
     * @param titles Titles map containing language-specific titles for this node.
     */
    public void setTitles(final Map<String, String> titles) {
        mTitles = new LinkedHashMap<String, String>(titles);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mTargetUrl);
        dest.writeString(mAccess);
        dest.writeString(mIconUrl);
        dest.writeString(mActiveIconUrl);
        dest.writeByte((byte) (mEnabled ? 1 : 0));

        dest.writeInt(mTitles.size());
        for (Map.Entry<String, String> title : mTitles.entrySet()) {
            dest.writeString(title.getKey());
            dest.writeString(title.getValue());
        }

        dest.writeTypedList(mChildNodes);

        dest.writeInt(mSections.size());
        for (Map.Entry<String, String> section : mSections.entrySet()) {
            dest.writeString(section.getKey());
            dest.writeString(section.getValue());
        }

        dest.writeInt(mDescriptions.size());
        for (Map.Entry<String, String> desc : mDescriptions.entrySet()) {
            dest.writeString(desc.getKey());
            dest.writeString(desc.getValue());
        }

        dest.writeString(mPageLabel);
        dest.writeInt(mIndex);
        dest.writeString(mPageId);
        dest.writeString(mPageAlias);
        dest.writeString(mShortTitle);
    }
}
