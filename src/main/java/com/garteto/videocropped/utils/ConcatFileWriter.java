/*
 * Writes a UTF-8 list file for ffmpeg's concat demuxer, with one line per path in the given order,
 * and returns whether the write succeeded.
 */
package com.garteto.videocropped.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * 写 ffmpeg concat 分离器的列表文件，每个片段一行 file '路径'
 */
public class ConcatFileWriter {

    public static boolean writeConcatFile(List<String> paths, String dirPath, String fileName) {
        File dir = new File(dirPath);
        // Returns false if the folder is missing and cannot be made.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)), "UTF-8")) {
            for (String path : paths) {
                // A quote ends the quoting, adds an escaped quote and reopens it, so a'b.mp4
                // becomes 'a'\''b.mp4'.
                writer.write("file '" + path.replace("'", "'\\''") + "'\n");
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
