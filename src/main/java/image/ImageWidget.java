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
}
