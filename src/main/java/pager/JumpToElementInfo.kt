package pager

import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment

/**
 * An element of a page to jump to once the page is shown, aligned in the viewport as [alignment] says.
 */
data class JumpToElementInfo(val elementId: String, val alignment: JumpToElementAlignment) {
    /**
     * create is static for Java callers. A null id becomes the empty string, so elementId is never
     * null.
     */
    companion object {
        /** A jump link without an element (no URL fragment) shows the page only: no element has the id "". */
        @JvmStatic
        fun create(elementId: String?, alignment: JumpToElementAlignment): JumpToElementInfo =
            JumpToElementInfo(elementId.orEmpty(), alignment)
    }
}
