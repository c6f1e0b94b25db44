/*
 * Plain mutable model of a PDF widget of the storytelling engine. It extends the engine's labeled
 * widget with a content URL, whether a thumbnail is generated, the id of the widget that shows the
 * thumbnail, and a page index.
 */
package pdf;

import com.raltalor.purple.storytellingengine.android.widget.LabeledWidget;

public class PdfWidget extends LabeledWidget {

    private String contentURL;
    private boolean generateThumbnail;
    private String thumbnailWidgetId;
    /**
     * Stays 0 until the setter is called.
     */
    private int pageIndex;

    public String getContentURL() {
        return contentURL;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public boolean isGenerateThumbnail() {
        return generateThumbnail;
    }

    public void setGenerateThumbnail(boolean generateThumbnail) {
        this.generateThumbnail = generateThumbnail;
    }

    public String getThumbnailWidgetId() {
        return thumbnailWidgetId;
    }

    public void setThumbnailWidgetId(String thumbnailWidgetId) {
        this.thumbnailWidgetId = thumbnailWidgetId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
