/*
 * Reverses both the video and the audio of the selected clip with ffmpeg, writing the result to a
 * "_replay" file in the app's video directory. The trimmer then previews the result. The flow runs
 * from onCreate to setupPlayer, which calls initOutputPath and initViews. replayVideoAction then
 * runs ffmpeg, and its success callback sets converted and loads the output. goNext continues only
 * once converted is true: it waits for the file scan, opens SaveActionsActivity with the new path,
 * and finishes this screen.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.FileScanner;
import com.garteto.videocropped.utils.FileUtils;

import org.videolan.libvlc.Media;

public class VideoReplayActivity extends BaseVideoEditActivity {

    private Button nextButton;
    private TextView generatingLabel;
    /**
     * False until ffmpeg succeeds. goNext refuses to continue while it is false, and a failed run
     * leaves it false.
     */
    private boolean converted;
    /**
     * Set once in initOutputPath before any command runs; ffmpeg writes here.
     */
    private String outputPath;

    @Override
    public void replayVideoBack(View v) {
        finish();
    }


    @Override
    public void initOutputPath() {
        // The extension is taken from the source file, so the output keeps the same container.
        String extension = "." + FileUtils.getExtension(videoPath);
        outputPath = FileUtils.getVideoDir(this).getAbsolutePath() + "/"
                + FileUtils.getFileBaseNameOrNull(videoPath) + "_replay" + extension;
        // On a collision, the loop tries name(1), name(2) and so on with the same extension, and
        // the first free path wins.
        String name = FileUtils.getFileBaseNameOrNull(outputPath);
        if (FileUtils.hasFile(outputPath)){
            // Append "(n)" to the name until it no longer collides with an existing file
            int i = 1;
            String temp;
            String filePath;
            do {
                temp = name + "(" + i + ")";
                filePath = FileUtils.getVideoDir(this).getAbsolutePath() + "/" + temp + extension;
                i++;
            }while (FileUtils.hasFile(filePath));

            outputPath = filePath;
        }
    }

    @Override
    protected void initViews() {
        videoTrimmer.setVideoInformationVisibility(false);
    }


    /**
     * converted is only true after replayVideoAction has shown a dialog, so progressDialog exists
     * here.
     */
    public void goNext(View view) {
        if (!converted) {
            Toast.makeText(this, getString(R.string.msg_nothing), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.setContent(getString(R.string.msg_save_wait));

            // The next screen opens only after FileScanner reports that its scan of outputPath has
            // finished.
            new FileScanner(this, outputPath, new FileScanner.ScanCallback() {
                @Override
                public void onScanFinished() {
                    progressDialog.dismiss();
                    Intent newIntent = new Intent(VideoReplayActivity.this, SaveActionsActivity.class);
                    newIntent.putExtra("selectedVideo", outputPath);
                    newIntent.putExtra("type", videoType);
                    // Uses request code 1004. This screen finishes right away, so going back skips
                    // it.
                    CommonUtils.startActivityMaybeForResult(VideoReplayActivity.this, newIntent, 1004);
                    VideoReplayActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already set activity_video_cut; this layout replaces it before
        // setupPlayer looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_replay);
        // If the base finished the screen for a missing path, setupPlayer binds the trimmer and
        // returns without loading anything.
        setupPlayer();
        nextButton = (Button) findViewById(R.id.next_btn);
        // These views are looked up after setupPlayer, so initViews cannot use them; it only
        // touches the trimmer.
        generatingLabel = (TextView) findViewById(R.id.daofangshengcheng);
    }

    public void replayVideoAction(View view) {
        // duration is in milliseconds, so any clip of 60000 ms or more is refused with a toast. A
        // duration still at 0 passes this check.
        if (duration>=(1000*60)){
            Toast.makeText(this,"为了优化用户体验,倒放功能暂时只支持1分钟以下的视频,请裁剪后再操作",Toast.LENGTH_LONG).show();
        }else {

            showProgressDialog(this, getString(R.string.produce_ing));
            try {
                // The filter graph reverses input 0's video into [v] and its audio into [a]; both
                // are mapped to the output, and "-preset superfast" selects a faster encoder
                // preset.
                String[] cmd={
                        "-i",
                        videoPath,
                        "-filter_complex",
                        "[0:v]reverse[v];[0:a]areverse[a]",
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
                        // Marks the result ready, then parses the output on this callback's thread
                        // to get its length for the trimmer preview.
                        converted = true;
                        String uriString = "file://" + outputPath;
                        Uri uri = Uri.parse(uriString);
                        Media media = new Media(libVlc, uri);
                        media.parse();
                        // This local hides the field, so the field keeps the source duration that
                        // onProgress divides by.
                        long duration = media.getDuration();
                        videoTrimmer.loadVideoDuration(outputPath, duration);
                        media.release();
                        Toast.makeText(VideoReplayActivity.this, getString(R.string.done_and_can_review), Toast.LENGTH_SHORT).show();
                        videoTrimmer.setVisibility(View.VISIBLE);
                        generatingLabel.setVisibility(View.INVISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onProgress(String message) {
                        float time = parseProgressSeconds(message);
                        // time is in seconds and duration in milliseconds. For example, 15 s out
                        // of a 30000 ms clip gives 15 / 30 * 100 = 50.
                        int progress = (int) (time / (duration/1000f) * 100);
                        progressDialog.setProgress(progress);
                        // When the percentage is exactly 100, the title switches to a notice to
                        // keep waiting.
                        if (progress == 100) {
                            progressDialog.setTitle("正在转换格式,请耐心等待....");
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        progressDialog.dismiss();
                        Toast.makeText(VideoReplayActivity.this, getString(R.string.can_not_support_video) + "请重新选择音频", Toast.LENGTH_SHORT).show();
                    }
                });
            }catch (FFmpegCommandAlreadyRunningException e){
                Toast.makeText(this, getString(R.string.can_not_support_video) + "请重新选择音频", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

    }
}
