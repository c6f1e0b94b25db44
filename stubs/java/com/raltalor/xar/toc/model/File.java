// Stand-in for the xar archive library (com.raltalor.xar; not served by the registries here).
package com.raltalor.xar.toc.model;

import java.util.ArrayList;
import java.util.List;

/** A &lt;file&gt; of the table of contents; directories hold their files as children. */
public class File {
    private String id;
    private String name;
    private Type type = Type.FILE;
    private Data data;
    private List<File> children = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }
    public List<File> getChildren() { return children; }
    public void setChildren(List<File> children) { this.children = children; }
}
