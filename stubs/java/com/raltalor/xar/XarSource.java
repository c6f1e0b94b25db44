// Stand-in for the xar archive library (com.raltalor.xar; not served by the registries here).
package com.raltalor.xar;

import com.raltalor.xar.toc.model.File;
import com.raltalor.xar.toc.model.ToC;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.InflaterInputStream;

/**
 * A xar archive read from somewhere: a 28-byte big-endian header ('xar!', header size, version,
 * compressed and uncompressed ToC length, checksum algorithm), the zlib-compressed XML ToC, then the heap.
 */
public abstract class XarSource {
    private static final int MAGIC = 0x78617221; // 'xar!'
    private static final int HEADER_LENGTH = 28;

    public XarTocParser customParser;

    private ToC toc;
    private List<XarEntry> entries;
    private long heapStart;

    /** Opens length bytes of the archive starting at offset. */
    protected abstract InputStream openRange(long offset, long length) throws IOException;

    public synchronized ToC getToc() throws IOException {
        if (toc == null) load();
        return toc;
    }

    public synchronized List<XarEntry> getEntries() throws IOException {
        if (entries == null) load();
        return entries;
    }

    public XarEntry getEntry(String name) throws IOException {
        for (XarEntry entry : getEntries()) {
            if (entry.getName().equals(name)) return entry;
        }
        return null;
    }

    InputStream openHeap(long offset, long length) throws IOException {
        getEntries();
        return openRange(heapStart + offset, length);
    }

    private void load() throws IOException {
        int headerSize;
        long tocCompressedLength;
        try (DataInputStream in = new DataInputStream(openRange(0, HEADER_LENGTH))) {
            if (in.readInt() != MAGIC) throw new XarException("not a xar archive");
            headerSize = in.readUnsignedShort();
            in.readUnsignedShort(); // version
            tocCompressedLength = in.readLong();
            in.readLong(); // uncompressed ToC length
            in.readInt(); // checksum algorithm of the ToC
        }
        if (customParser == null) throw new XarException("no ToC parser set");
        byte[] compressed = new byte[(int) tocCompressedLength];
        try (DataInputStream in = new DataInputStream(openRange(headerSize, tocCompressedLength))) {
            in.readFully(compressed);
        }
        try (InputStream tocStream = new InflaterInputStream(new ByteArrayInputStream(compressed))) {
            toc = customParser.parse(tocStream);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new XarException("cannot parse the ToC", e);
        }
        heapStart = headerSize + tocCompressedLength;
        List<XarEntry> list = new ArrayList<>();
        addEntries(toc.getFiles(), "", list);
        entries = Collections.unmodifiableList(list);
    }

    private void addEntries(List<File> files, String parent, List<XarEntry> out) {
        if (files == null) return;
        for (File file : files) {
            String name = parent + file.getName();
            out.add(new XarEntry(this, file, name));
            addEntries(file.getChildren(), name + "/", out);
        }
    }
}
