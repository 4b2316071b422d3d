// Stand-in for FFmpegAndroid's exception for a command given while another runs. This stand-in
// queues commands instead, so it never throws it.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
