// Stand-in for FFmpegAndroid's callbacks common to loading and running (the served aar carries an
// ffmpeg binary built for Android, which cannot run here).
package com.github.hiteshsondhi88.libffmpeg;

public interface ResponseHandler {
    void onStart();

    void onFinish();
}
