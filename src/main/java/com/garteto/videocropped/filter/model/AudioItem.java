/*
 * Holds a local audio file's path, name, modification time and size, with a selected flag that is
 * the only field changed after construction.
 */
package com.garteto.videocropped.filter.model;

/**
 * 本地音频文件
 */
public class AudioItem {

    private String path;
    private String name;
    private long dateModified;
    private long size;
    private boolean selected;

    /**
     * All values are stored as given; none of them is checked.
     */
    public AudioItem(String path, String name, long dateModified, long size, boolean selected) {
        this.path = path;
        this.name = name;
        this.dateModified = dateModified;
        this.size = size;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
