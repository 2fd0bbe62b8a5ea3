/*
 * Pairs a display name with a path; the public fields and the accessors read and write the same
 * values.
 */
package com.ixvoro.fileexplorer.data;

public class NamedPath {
    public String name;
    public String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
