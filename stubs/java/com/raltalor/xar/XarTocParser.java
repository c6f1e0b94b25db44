// Stand-in for the xar archive library (com.raltalor.xar; not served by the registries here).
package com.raltalor.xar;

import com.raltalor.xar.toc.model.ToC;
import java.io.InputStream;

/** Parses the (already inflated) XML table of contents of a xar archive. */
public interface XarTocParser {
    ToC parse(InputStream inputStream) throws Exception;
}
