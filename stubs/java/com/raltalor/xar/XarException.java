// Stand-in for the xar archive library (com.raltalor.xar; not served by the registries here).
package com.raltalor.xar;

import java.io.IOException;

/** A xar archive could not be read. */
public class XarException extends IOException {
    public XarException(String message) {
        super(message);
    }

    public XarException(String message, Throwable cause) {
        super(message, cause);
    }
}
