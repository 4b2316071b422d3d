/*
 * Changes a clip's playback speed. A seek bar snaps to five steps from 0.25x to 4x and previews
 * each rate through the trimmer. speedVideoAction then runs ffmpeg: it scales the video timestamps
 * with setpts and the audio tempo with atempo, writing a "_speed" file in the app's video
 * directory. When ffmpeg succeeds, the file is scanned, then passed to SaveActionsActivity, and
 * the screen finishes. The output path is fixed once by initOutputPath during setupPlayer, before
 * any command can run.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.FileScanner;
import com.garteto.videocropped.utils.FileUtils;

public class VideoSpeedActivity extends BaseVideoEditActivity implements SeekBar.OnSeekBarChangeListener {

    private String outputPath;
    private SeekBar speedSeekBar;
    private TextView speedText;
    private boolean hasChanged;
    /**
     * Starts at 1x; onProgressChanged only ever sets 0.25, 0.5, 1, 2 or 4.
     */
    private float speedRate = 1.0F;

    @Override
    public void replayVideoBack(View v) {
        finish();
    }

    public void speedVideoAction(View v) {
        applySpeed();
    }

    private void applySpeed() {
        showProgressDialog(this, getString(R.string.produce_ing));
        try {
            // atempo only accepts factors between 0.5 and 2.0, so chain two filters outside that range
            String atempo = "atempo=" + speedRate;
            // For example, 0.25 gives "atempo=0.5,atempo=0.5", 4 gives "atempo=2.0,atempo=2.0",
            // and 1 gives "atempo=1.0".
            if (speedRate < 0.5F) {
                atempo = "atempo=0.5,atempo=" + (speedRate / 0.5F);
            } else if (speedRate > 2F) {
                atempo = "atempo=2.0,atempo=" + (speedRate / 2.0F);
            }
            // The video timestamps are multiplied by 1/speedRate: 4x gives 0.25*PTS and 0.25x
            // gives 4.0*PTS. Both streams change by the same factor, so they stay in step.
            String[] cmd = {
                    "-i",
                    videoPath,
                    "-filter_complex",
                    "[0:v]setpts=" + (1 / speedRate) + "*PTS[v];[0:a]" + atempo + "[a]",
                    "-map",
                    "[v]",
                    "-map",
                    "[a]",
                    "-preset",
                    "superfast",
                    outputPath
            };

            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    // The dialog stays open with a saving message until the scan callback
                    // dismisses it.
                    progressDialog.setContent(getString(R.string.msg_save_wait));
                    new FileScanner(VideoSpeedActivity.this, outputPath, new FileScanner.ScanCallback() {
                        @Override
                        public void onScanFinished() {
                            progressDialog.dismiss();
                            Intent newIntent = new Intent(VideoSpeedActivity.this, SaveActionsActivity.class);
                            newIntent.putExtra("selectedVideo", outputPath);
                            newIntent.putExtra("type", videoType);
                            CommonUtils.startActivityMaybeForResult(VideoSpeedActivity.this, newIntent, 1004);
                            VideoSpeedActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    float time = parseProgressSeconds(message);
                    // time counts output seconds, and each one covers speedRate seconds of source,
                    // so the percentage is scaled by the rate. For a 10000 ms clip at 2x, 2.5 s of
                    // output gives 25, then 25*2 = 50.
                    progressDialog.setProgress((int) ((int) (time / (duration / 1000f) * 100) * speedRate));
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    // The dialog closes and the user sees a toast; no screen change happens.
                    progressDialog.dismiss();
                    Toast.makeText(VideoSpeedActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void initOutputPath() {
        // Uses the same collision naming as the replay screen, but with a "_speed" suffix.
        String extension = "." + FileUtils.getExtension(videoPath);
        outputPath = FileUtils.getVideoDir(this).getAbsolutePath() + "/"
                + FileUtils.getFileBaseNameOrNull(videoPath) + "_speed" + extension;
        String name = FileUtils.getFileBaseNameOrNull(outputPath);
        if (FileUtils.hasFile(outputPath)) {
            // Append "(n)" to the name until it no longer collides with an existing file
            int i = 1;
            String temp;
            String filePath;
            do {
                temp = name + "(" + i + ")";
                filePath = FileUtils.getVideoDir(this).getAbsolutePath() + "/" + temp + extension;
                i++;
            } while (FileUtils.hasFile(filePath));

            outputPath = filePath;
        }
    }

    @Override
    protected void initViews() {
        setTrimmerInfoVisible(false);
        speedSeekBar = (SeekBar) findViewById(R.id.speed_seek_bar);
        speedSeekBar.setOnSeekBarChangeListener(this);
        speedText = (TextView) findViewById(R.id.speed_txt);
        // Starting at 1x fires onProgressChanged while hasChanged is still false, so the first
        // call sets the rate without toggling playback.
        speedSeekBar.setProgress(50);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_speed);
        setupPlayer();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change after the first toggles play and pause on the trimmer.
        if (hasChanged) {
            videoTrimmer.togglePlayPause();
        }
        hasChanged = true;
        // Progress bands snap to fixed positions: 0–12 becomes 0.25x at 0, 13–37 becomes 0.5x at
        // 25, 38–62 becomes 1x at 50, 63–87 becomes 2x at 75, and anything above 87 becomes 4x at
        // 100. For example, 70 snaps to 75 at 2x. When a snap moves the thumb, this method runs
        // again and lands in the same band.
        if (progress >= 0 && progress <= 12) {
            //0.25x
            speedRate = 0.25F;
            videoTrimmer.setRate(speedRate);
            speedSeekBar.setProgress(0);
            speedText.setText("0.25x");

        } else if ((12 < progress && progress <= 25) || 25 < progress && progress <= 37) {
            //0.5x
            speedRate = 0.5F;
            videoTrimmer.setRate(speedRate);
            speedSeekBar.setProgress(25);
            speedText.setText("0.5x");

        } else if ((37 < progress && progress <= 50) || 50 < progress && progress <= 62) {
            //1x
            speedRate = 1F;
            videoTrimmer.setRate(speedRate);
            speedSeekBar.setProgress(50);
            speedText.setText("1x");
        } else if ((62 < progress && progress <= 75) || 75 < progress && progress <= 87) {
            //2x
            speedRate = 2F;
            videoTrimmer.setRate(speedRate);
            speedSeekBar.setProgress(75);
            speedText.setText("2x");
        } else {
            //4x
            speedRate = 4F;
            videoTrimmer.setRate(speedRate);
            speedSeekBar.setProgress(100);
            speedText.setText("4x");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
