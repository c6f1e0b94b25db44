// Stand-in for the xar archive library (com.raltalor.xar; not served by the registries here).
package com.raltalor.xar.toc.model;

/** The &lt;data&gt; of a file: where its bytes lie in the heap (offset relative to the heap start) and how they are encoded. */
public class Data {
    private long length;
    private long offset;
    private long size;
    private Encoding encoding = Encoding.NONE;
    private SimpleChecksum archivedChecksum;
    private SimpleChecksum extractedChecksum;

    public long getLength() { return length; }
    public void setLength(long length) { this.length = length; }
    public long getOffset() { return offset; }
    public void setOffset(long offset) { this.offset = offset; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public Encoding getEncoding() { return encoding; }
    public void setEncoding(Encoding encoding) { this.encoding = encoding; }
    public SimpleChecksum getArchivedChecksum() { return archivedChecksum; }
    public void setArchivedChecksum(SimpleChecksum archivedChecksum) { this.archivedChecksum = archivedChecksum; }
    public SimpleChecksum getExtractedChecksum() { return extractedChecksum; }
    public void setExtractedChecksum(SimpleChecksum extractedChecksum) { this.extractedChecksum = extractedChecksum; }
}
