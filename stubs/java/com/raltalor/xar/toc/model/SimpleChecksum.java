// Stand-in for the xar archive library (com.raltalor.xar; not served by the registries here).
package com.raltalor.xar.toc.model;

/** A checksum of the table of contents: its algorithm and hex value. */
public class SimpleChecksum {
    private ChecksumAlgorithm style;
    private String value;

    public ChecksumAlgorithm getStyle() { return style; }
    public void setStyle(ChecksumAlgorithm style) { this.style = style; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
