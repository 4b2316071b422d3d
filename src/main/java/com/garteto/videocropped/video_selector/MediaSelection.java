/*
 * Holds a path, title and checked flag for one item; after construction only the path can be read
 * and only the flag changed.
 */
package com.garteto.videocropped.video_selector;

public class MediaSelection {

    private boolean checked;
    private String path;
    private String title;

    public MediaSelection(String path, String title, boolean checked) {
        this.path = path;
        this.title = title;
        this.checked = checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }


}
