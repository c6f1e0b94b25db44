// Stand-in for the xar archive library (com.raltalor.xar; not served by the registries here).
package com.raltalor.xar;

import com.raltalor.xar.toc.model.ChecksumAlgorithm;
import com.raltalor.xar.toc.model.Data;
import com.raltalor.xar.toc.model.File;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/** One file or directory of a xar archive, named by its path inside the archive. */
public class XarEntry {
    private final XarSource source;
    private final File file;
    private final String name;

    XarEntry(XarSource source, File file, String name) {
        this.source = source;
        this.file = file;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return file.getType() == com.raltalor.xar.toc.model.Type.DIRECTORY;
    }

    /** The extracted (decoded) size of the entry in bytes. */
    public long getSize() {
        Data data = file.getData();
        return data == null ? 0 : data.getSize();
    }

    public ChecksumAlgorithm getChecksumAlgorithm() {
        Data data = file.getData();
        return data == null || data.getExtractedChecksum() == null ? ChecksumAlgorithm.NONE : data.getExtractedChecksum().getStyle();
    }

    /** The hex value of the checksum over the extracted bytes, or null. */
    public String getChecksum() {
        Data data = file.getData();
        return data == null || data.getExtractedChecksum() == null ? null : data.getExtractedChecksum().getValue();
    }

    /** Opens the entry's extracted bytes (zlib-encoded data is inflated). */
    public InputStream getInputStream() throws IOException {
        Data data = file.getData();
        if (isDirectory() || data == null || data.getLength() == 0) return new ByteArrayInputStream(new byte[0]);
        InputStream raw = source.openHeap(data.getOffset(), data.getLength());
        switch (data.getEncoding()) {
            case NONE:
                return raw;
            case GZIP:
                return new InflaterInputStream(raw);
            default:
                raw.close();
                throw new XarException("unsupported encoding " + data.getEncoding() + " of " + name);
        }
    }

    @Override
    public String toString() {
        return "XarEntry(" + name + ")";
    }
}
