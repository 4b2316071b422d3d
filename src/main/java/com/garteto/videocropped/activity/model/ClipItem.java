package com.garteto.videocropped.activity.model;

/**
 * A cut clip: its thumbnail (a Bitmap or a drawable resource id) and its time label.
 */
public class ClipItem {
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
