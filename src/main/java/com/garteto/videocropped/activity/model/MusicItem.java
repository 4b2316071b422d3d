/*
 * Holds one music choice row: its title, its icon, whether it shows an arrow and whether it is
 * checked.
 */
package com.garteto.videocropped.activity.model;

import android.graphics.drawable.Drawable;

/**
 * 配乐选项：标题、图标、是否带箭头和选中状态
 */
public class MusicItem {

    private String title;
    private Drawable icon;
    private boolean hasArrow;
    private boolean checked;

    /**
     * Starts unchecked; only setChecked changes that.
     */
    public MusicItem(String title, Drawable icon, boolean hasArrow) {
        this.title = title;
        this.icon = icon;
        this.hasArrow = hasArrow;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasArrow() {
        return hasArrow;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
