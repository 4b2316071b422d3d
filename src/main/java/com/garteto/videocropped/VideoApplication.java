/*
 * Keeps the running Application in a static field that onCreate fills, for code with no Context at
 * hand.
 */
package com.garteto.videocropped;

import android.app.Application;

/**
 * 应用入口，保存实例供全局取用
 */
public class VideoApplication extends Application {

    private static VideoApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static VideoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
