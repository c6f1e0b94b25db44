package content;

import java.io.IOException;
import java.io.InputStream;

/**
 * Files of one content package, as the storytelling engine reads them.
 */
public interface ContentProvider {

    InputStream open(String filename) throws IOException;

    /**
     * Makes the file available locally before it is needed.
     */
    void preload(String filename);

    /**
     * @return the local path of the file, making sure it is stored
     */
    String getFilePath(String filename);
}
