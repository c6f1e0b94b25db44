/*
 * Holds a dotted version string and a build label. compareVersion orders this version against
 * another string, while equals and hashCode use both fields.
 */
package com.raltalor.purple.storytellingengine.android.widget;

/**
 * Data object that stores a version and build number in the form x.y.z.
 */
public class Version {
    private String version = "0.0.0";
    private String build = "unknown";

    /**
     * Skips leading parts that match as text, then compares the first differing part as integers.
     * If one string runs out first, the one with more parts is greater. Returns -1, 0 or 1: 1.2.10
     * vs 1.2.9 gives 1, and 1.2 vs 1.2.0 gives -1. A non-numeric differing part throws
     * NumberFormatException.
     */
    public int compareVersion(String otherVersion) {
        String[] thisParts = this.version.split("\\.");
        String[] thatParts = otherVersion.split("\\.");
        int length = 0;
        while (length < thisParts.length && length < thatParts.length && thisParts[length].equals(thatParts[length])) {
            ++length;
        }
        if (length < thisParts.length && length < thatParts.length) {
            return Integer.signum(Integer.valueOf(thisParts[length]).compareTo(Integer.valueOf(thatParts[length])));
        }
        return Integer.signum(thisParts.length - thatParts.length);
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Version version1 = (Version) o;

        if (version != null ? !version.equals(version1.version) : version1.version != null) return false;
        return build != null ? build.equals(version1.build) : version1.build == null;
    }

    @Override
    public int hashCode() {
        int result = version != null ? version.hashCode() : 0;
        result = 31 * result + (build != null ? build.hashCode() : 0);
        return result;
    }
}
