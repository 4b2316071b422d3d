// Stand-in for FFmpegAndroid's callbacks of one ffmpeg run: each stderr line, then the whole output
// on success or failure.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler extends ResponseHandler {
    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);
}
