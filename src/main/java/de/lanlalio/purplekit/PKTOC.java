/*
 * Table of contents built over an array of entries, with lookup by alias, access by position, an
 * in-place title sort and an optional content creator attached via its setter.
 */
package de.lanlalio.purplekit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PKTOC extends PKObject {

    private final List<PKTOCEntry> mTOCEntries;
    private PKContentCreator mContentCreator;

    public PKTOC(PKTOCEntry[] tocEntries) {
        mTOCEntries = Arrays.asList(tocEntries);
    }

    public PKTOCEntry findEntryByAlias(String alias) {
        for (PKTOCEntry entry : mTOCEntries) {
            // Case-insensitive on the entry side: "Intro" finds an entry aliased "intro", and
            // entries with no alias are skipped.
            if (alias.equalsIgnoreCase(entry.getAlias())) {
                return entry;
            }
        }

        return null;
    }

    public PKContentCreator getContentCreator() {
        return mContentCreator;
    }

    public int getCount() {
        return mTOCEntries.size();
    }

    public List<PKTOCEntry> getEntries() {
        return Collections.unmodifiableList(mTOCEntries);
    }

    public PKTOCEntry getEntry(int index) {
        return mTOCEntries.get(index);
    }

    public void setContentCreator(PKContentCreator contentCreator) {
        mContentCreator = contentCreator;
    }

    /**
     * Reorders the backing array itself by case-sensitive title order, so "Zebra" lands before
     * "apple".
     */
    public void sort() {
        Collections.sort(mTOCEntries, (o1, o2) -> o1.getTitle().compareTo(o2.getTitle()));
    }

}
