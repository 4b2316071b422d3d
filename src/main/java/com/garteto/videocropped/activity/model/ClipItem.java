/*
 * Holds a clip's thumbnail and its duration text for the clip list.
 */
package com.garteto.videocropped.activity.model;

/**
 * 剪辑片段：缩略图（Bitmap 或资源 id）和时长文字
 */
public class ClipItem {

    /**
     * Either a Bitmap or a resource id, so readers must check its type before use.
     */
    private Object image;
    private String time;

    public Object getImage() {
        return image;
    }

    public void setImage(Object image) {
        this.image = image;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
