/*
 * Sets up the shared state for editing one video. onCreate reads the source path and type from the
 * launching intent. Each shown subclass then sets its own layout and calls setupPlayer.
 * setupPlayer creates LibVLC and the player, binds the trimmer view, parses the source duration
 * off the main thread, starts loading ffmpeg, and then asks the subclass for its output path and
 * its views, in that order. Subclasses run ffmpeg commands and combine parseProgressSeconds with
 * duration to get a percentage. The lifecycle methods rebind the trimmer on start, release the
 * player and detach the trimmer on stop, and release LibVLC on destroy.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.utils.CommonUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import life.knowledge4.videotrimmer.K4LVideoTrimmer_1;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Fields are public so subclasses and their ffmpeg callbacks can read and write them directly.
 */
public abstract class BaseVideoEditActivity extends AppCompatActivity implements OnK4LVideoListener {
    public K4LVideoTrimmer_1 videoTrimmer;
    public LibVLC libVlc = null;
    public MediaPlayer mediaPlayer;
    /**
     * Source length in milliseconds from Media.getDuration. It is written on the parse thread and
     * stays 0 until that parse finishes.
     */
    public long duration;
    public String videoPath = "";
    /**
     * Defaults to 1 when the intent has no "type" extra; subclasses pass it on unchanged to the
     * save screen.
     */
    public int videoType = 1;
    /**
     * Replaced by each showProgressDialog call; callbacks always dismiss whichever dialog was
     * created last.
     */
    public MaterialDialog progressDialog = null;
    public MaterialDialog secondaryDialog = null;
    public Handler handler = new Handler();
    public FFmpeg ffmpeg;

    public void replayVideoBack(View v) {
        finish();
    }

    public abstract void initOutputPath();

    protected abstract void initViews();

    /**
     * Builds a determinate dialog that shows both the count and the percent, and that the user
     * cannot cancel while ffmpeg runs.
     */
    public void showProgressDialog(final Context context, String title) {
        progressDialog = new MaterialDialog.Builder(context)
                .title(title)
                .progress(false, 0, true)
                .progressNumberFormat("%1d/%2d")
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .backgroundColor(Color.WHITE)
                .titleColor(Color.BLACK)
                .contentColor(Color.GRAY)
                .positiveColor(Color.BLACK)
                .negativeColor(Color.BLACK)
                .show();
        // The builder was given a max of 0; setting 100 here lets callers pass percentages
        // directly.
        progressDialog.setMaxProgress(100);
        progressDialog.setCancelable(false);
    }

    /**
     * Must run after the caller's setContentView, because the trimmer is looked up by id in the
     * current layout.
     */
    public void setupPlayer() {
        ArrayList<String> args = new ArrayList<>();
        // "-vvv" makes LibVLC log verbosely.
        args.add("-vvv");
        libVlc = new LibVLC(this, args);
        mediaPlayer = new MediaPlayer(libVlc);
        videoTrimmer = (K4LVideoTrimmer_1) findViewById(R.id.videomerge_timeLine);
        videoTrimmer.setOnK4LVideoListener(this);
        // Without a path onCreate has already finished the screen, so nothing is loaded.
        if (isFinishing()) {
            return;
        }
        // The media is parsed on a background thread to get its duration. Only the trimmer update
        // is posted back to the main thread. The executor is shut down once the task is given, so
        // its thread ends after the parse.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String uriString = "file://" + videoPath;
                Uri uri = Uri.parse(uriString);
                Media media = new Media(libVlc, uri);
                media.parse();
                duration = media.getDuration();
                media.release();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The path is checked again on the main thread before the trimmer gets the
                        // duration.
                        if (!TextUtils.isEmpty(videoPath)) {
                            videoTrimmer.loadVideoDuration(videoPath, duration);
                        }
                    }
                });
            }
        });
        executor.shutdown();

        // ffmpeg loading starts before initOutputPath and initViews, so the instance exists before
        // any subclass button can run a command.
        loadFfmpeg();
        initOutputPath();
        initViews();
    }

    // Reads the "time=HH:MM:SS.xx" field of an ffmpeg progress line as seconds; "time=N/A"
    // carries no time and reads as 0
    public float parseProgressSeconds(String message) {
        // Stays 0 when the line has no usable time field.
        float ret = 0f;
        if (message.contains("time=") && !message.contains("time=N/A")) {
            message = message.trim();
            // start points at the first hour digit, and each field is read as two characters at a
            // fixed offset. For "time=00:01:02.50", the slices are "00", "01", "02" and "50".
            int start = message.indexOf("time=") + 5;
            int hrs = start + 2;
            int mins = start + 5;
            int sec = start + 8;
            int milisec = start + 11;
            String hrsText = message.substring(start, hrs);
            String minsText = message.substring(hrs + 1, mins);
            String secText = message.substring(mins + 1, sec);
            String milisecText = message.substring(sec + 1, milisec);
            Log.i("here", "hrs: " + hrsText + "mins: " + minsText + "sec: " + secText + " milisec: " + milisecText);
            // Any ':' that falls inside a slice is removed before Float.parseFloat sees it.
            if (hrsText.contains(":")){
                hrsText = hrsText.replace(":", "");
            }

            if (minsText.contains(":")){
                minsText = minsText.replace(":", "");
            }

            if (secText.contains(":")){
                secText = secText.replace(":", "");
            }

            if (milisecText.contains(":")){
                milisecText = milisecText.replace(":", "");
            }

            float hrsFloat = Float.parseFloat(hrsText);
            float minFloat = Float.parseFloat(minsText);
            float secFloat = Float.parseFloat(secText);
            float milisecFloat = Float.parseFloat(milisecText);
            // The last field is hundredths of a second: 0*3600 + 1*60 + 2 + 50/100 = 62.5.
            ret = (hrsFloat * 3600) + (minFloat * 60) + secFloat + (milisecFloat / 100);
        }
        return ret;
    }

    /**
     * A load failure is only logged. A device that is not supported gets a toast, and any other
     * exception is logged.
     */
    public void loadFfmpeg() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    Log.d("", "ffmpeg: correct fail");
                }

                @Override
                public void onSuccess() {
                    Log.d("", "ffmpeg : correct Loaded");
                }

            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d("", "EXception no controlada : " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);
        CommonUtils.setTransparentStatusBar(this);
        // The path may be null or empty; the check below handles both.
        videoType = getIntent().getIntExtra("type", 1);
        videoPath = getIntent().getStringExtra("selectedVideo");
        // finish() does not stop the subclass onCreate; setupPlayer then loads nothing.
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, getString(R.string.no_video_and_failed), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // libVlc is null if setupPlayer never ran.
        if (libVlc != null) {
            libVlc.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After a one-second delay, the trimmer rebinds its player. The task is removed in onStop,
        // so it never fires after the screen stops.
        if (videoTrimmer != null) {
            handler.postDelayed(resetTrimmerTask, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mediaPlayer is set to null after release, so a later onStop skips it.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoTrimmer.detach();
        handler.removeCallbacks(resetTrimmerTask);
    }

    public void setTrimmerInfoVisible(boolean visible) {
        videoTrimmer.setVideoInformationVisibility(visible);
    }

    /**
     * Runs on the main thread through handler: it rebinds the trimmer's player and calls
     * setVideoSize(0).
     */
    Runnable resetTrimmerTask = new Runnable() {
        @Override
        public void run() {
            videoTrimmer.bindPlayer();
            videoTrimmer.setVideoSize(0);
        }
    };

    /**
     * These listener callbacks do nothing here; subclasses may override them.
     */
    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onVideoEditFinished(long start, long stop) {

    }

    @Override
    public void onVideoEditAction(boolean action) {
    }
}
