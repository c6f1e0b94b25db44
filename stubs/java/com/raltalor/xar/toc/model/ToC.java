// Stand-in for the xar archive library (com.raltalor.xar; not served by the registries here).
package com.raltalor.xar.toc.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The table of contents of a xar archive. */
public class ToC {
    private Date creationTime;
    private List<File> files = new ArrayList<>();

    public Date getCreationTime() { return creationTime; }
    public void setCreationTime(Date creationTime) { this.creationTime = creationTime; }
    public List<File> getFiles() { return files; }
    public void setFiles(List<File> files) { this.files = files; }
}
