/*
 * Shows one image widget's picture full screen in a black ImageView that fits it to the centre,
 * and a tap anywhere pops the fragment off the parent's back stack. The engine session and the
 * widget reach the fragment through plain fields that newInstance sets, not through arguments. A
 * fragment the system recreates therefore finds both null and removes itself at once. The drawable
 * comes from the engine service registered as "bitmapLoadingService".
 */
package media;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltalor.purple.storytellingengine.android.EngineSession;
import com.raltalor.purple.storytellingengine.android.graphics.BitmapLoadingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import image.ImageWidget;

/**
 * Shows the image of a tangible image widget over the whole screen; a tap closes it.
 */
public class ImageFullscreenFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger(ImageFullscreenFragment.class);

    private EngineSession session;

    private ImageWidget image;

    public static ImageFullscreenFragment newInstance(EngineSession session, ImageWidget image) {
        ImageFullscreenFragment fragment = new ImageFullscreenFragment();
        fragment.session = session;
        fragment.image = image;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ImageView view = new ImageView(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setClickable(true);
        view.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        if (session != null && image != null) {
            BitmapLoadingService service = session.getEngine().getService("bitmapLoadingService");
            try {
                // Any exception from the service is caught and logged, so a source that cannot be
                // loaded leaves only the black background on screen, and a tap still closes it.
                view.setImageDrawable(service.loadDrawable(image.getSource(), 0, 0));
            } catch (Exception e) {
                LOG.warn("Could not load image {}: {}", image.getSource(), e.getMessage());
            }
        } else {
            // recreated without its engine: nothing to show
            getParentFragmentManager().popBackStack();
        }
        return view;
    }
}
