// Stand-in for FFmpegAndroid's exception for a machine that ffmpeg cannot run on.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
