package image;

import com.raltalor.purple.storytellingengine.android.widget.LabeledWidget;

public class ImageWidget extends LabeledWidget {

    private String imageURL;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getSource() {
        return imageURL;
    }

    /**
     * @return the border, background and shadow the image draws, from the widget's style; null without style
     */
    public style.BorderStyle getBorder() {
        return style.BorderStyle.of(getAnimation());
    }

    /**
     * @return the text that describes the image for accessibility: the widget's name
     */
    public String getContentDescription() {
        return getName();
    }
}
