/*
 * A changeable holder for a video's actual width and height and its left and top padding, with
 * getters, setters and a toString for logging. It computes nothing itself, so callers must keep
 * the values consistent.
 */
package com.garteto.videocropped.filter;

/**
 * 视频模型
 */
public class VideoModel {
    /**
     * All four values stay 0 until set.
     */
    private int actualWidth;
    private int actualHeight;

    private int padLeft;
    private int padTop;

    public int getActualWidth() {
        return actualWidth;
    }

    public void setActualWidth(int actualWidth) {
        this.actualWidth = actualWidth;
    }

    public int getActualHeight() {
        return actualHeight;
    }

    public void setActualHeight(int actualHeight) {
        this.actualHeight = actualHeight;
    }

    public int getPadLeft() {
        return padLeft;
    }

    public void setPadLeft(int padLeft) {
        this.padLeft = padLeft;
    }

    public int getPadTop() {
        return padTop;
    }

    public void setPadTop(int padTop) {
        this.padTop = padTop;
    }

    @Override
    public String toString() {
        return "VideoModel{" +
                "actualWidth=" + actualWidth +
                ", actualHeight=" + actualHeight +
                ", padLeft=" + padLeft +
                ", padTop=" + padTop +
                '}';
    }
}
