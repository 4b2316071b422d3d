// Stand-in for FFmpegAndroid's callbacks of making the ffmpeg binary ready.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {
    void onFailure();

    void onSuccess();
}
