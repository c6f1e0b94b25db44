// Stand-in for the xar archive library (com.raltalor.xar; not served by the registries here).
package com.raltalor.xar.toc.model;

public enum Encoding {
    NONE, GZIP, BZIP2
}
