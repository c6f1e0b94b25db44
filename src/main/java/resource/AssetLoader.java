/*
 * Opens files from the app's bundled assets by path and passes any IOException from the asset
 * manager on to the caller.
 */
package resource;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetLoader {

    private final AssetManager assets;

    public AssetLoader(AssetManager assets) {
        this.assets = assets;
    }

    public InputStream open(String path) throws IOException {
        return assets.open(path);
    }
}
