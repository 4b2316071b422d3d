// Stand-in for FFmpegAndroid's FFmpeg (the served aar carries an ffmpeg binary built for Android,
// which cannot run here): hands each command's arguments to the ffmpeg found on the PATH. One
// command runs at a time: a command given while another runs is refused with
// FFmpegCommandAlreadyRunningException. Each stderr line goes to onProgress, then onSuccess or
// onFailure with the whole output by the exit code, then onFinish, all on the main thread; the
// command counts as ended before these last callbacks, so they may start the next one.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpeg {
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService runner = Executors.newSingleThreadExecutor();
    private volatile boolean busy;
    private volatile Process running;

    private FFmpeg() {
    }

    /**
     * The context is ignored here, unlike FFmpegAndroid, which keeps it to find the binary it
     * copies into the app's files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Never throws FFmpegNotSupportedException, unlike FFmpegAndroid, which throws it on a CPU it
     * has no binary for; here the only check is whether an executable ffmpeg is on PATH, and a
     * miss is reported through onFailure.
     */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final boolean found = findOnPath("ffmpeg") != null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                if (found) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            }
        });
    }

    /**
     * An empty cmd starts a bare ffmpeg here, unlike FFmpegAndroid, which throws
     * IllegalArgumentException for an empty command.
     */
    public synchronized void execute(final String[] cmd, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (busy) {
            throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is already running");
        }
        busy = true;
        runner.execute(new Runnable() {
            @Override
            public void run() {
                runCommand(cmd, handler);
            }
        });
    }

    public boolean isFFmpegCommandRunning() {
        return busy;
    }

    public boolean killRunningProcesses() {
        Process process = running;
        if (process == null) {
            return false;
        }
        process.destroy();
        return true;
    }

    private void runCommand(String[] cmd, final FFmpegExecuteResponseHandler handler) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        final StringBuilder output = new StringBuilder();
        int exitCode;
        try {
            List<String> args = new ArrayList<>();
            args.add("ffmpeg");
            args.addAll(Arrays.asList(cmd));
            Process process = new ProcessBuilder(args)
                    .redirectInput(new File("/dev/null"))
                    .redirectOutput(new File("/dev/null"))
                    .start();
            running = process;
            readLines(process.getErrorStream(), new LineSink() {
                @Override
                public void line(final String line) {
                    output.append(line).append('\n');
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(line);
                        }
                    });
                }
            });
            exitCode = process.waitFor();
        } catch (IOException e) {
            output.append(e.getMessage());
            exitCode = -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            exitCode = -1;
        } finally {
            running = null;
            busy = false;
        }
        final boolean success = exitCode == 0;
        final String message = output.toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    handler.onSuccess(message);
                } else {
                    handler.onFailure(message);
                }
                handler.onFinish();
            }
        });
    }

    private interface LineSink {
        void line(String line);
    }

    /** ffmpeg ends its progress lines with '\r', the others with '\n'. */
    private static void readLines(InputStream stream, LineSink sink) throws IOException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            if (c == '\n' || c == '\r') {
                if (line.length() > 0) {
                    sink.line(line.toString());
                    line.setLength(0);
                }
            } else {
                line.append((char) c);
            }
        }
        if (line.length() > 0) {
            sink.line(line.toString());
        }
    }

    private static File findOnPath(String name) {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, name);
            if (file.canExecute()) {
                return file;
            }
        }
        return null;
    }
}
