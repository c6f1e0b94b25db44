/*
 * Fixed-order collection of pages with lookups by list position, id, alias and page index. Each
 * search walks the list from the front and returns the first match, or null or -1 when none
 * matches.
 */
package de.lanlalio.purplekit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PKPages extends PKObject {

    private final List<PKPage> mPages;

    public PKPages(PKPage[] pages) {
        // Arrays.asList wraps the given array without copying, so later writes to that array show
        // through and the list cannot grow or shrink.
        mPages = Arrays.asList(pages);
    }

    public PKPage findPage(String id) {
        for (PKPage page : mPages) {
            if (page.getId().equals(id)) {
                return page;
            }
        }

        return null;
    }

    public PKPage findPageByAlias(String alias) {
        for (PKPage page : mPages) {
            if (page.getAlias().equals(alias)) {
                return page;
            }
        }

        return null;
    }

    public int getCount() {
        return mPages.size();
    }

    public PKPage getPage(int index) {
        return mPages.get(index);
    }

    public PKPage getPageFromPageIndex(int pageIndex) {
        for (PKPage page : mPages) {
            if (pageIndex == page.getPageIndex()) {
                return page;
            }
        }

        return null;
    }

    public List<PKPage> getPages() {
        return Collections.unmodifiableList(mPages);
    }

    public int indexOf(PKPage page) {
        return mPages.indexOf(page);
    }

    /**
     * Returns the list position, not the page index: with pages indexed 5, 6, 7, asking for 6
     * gives 1.
     */
    public int indexOfPageIndex(int pageIndex) {
        for (int i = 0; i < mPages.size(); i++) {
            if (pageIndex == mPages.get(i).getPageIndex()) {
                return i;
            }
        }

        return -1;
    }

}
