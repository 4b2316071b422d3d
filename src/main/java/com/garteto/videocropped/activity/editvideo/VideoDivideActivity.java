/*
 * Splits a video into two files at a chosen time using ffmpeg stream copy. onVideoEditFinished
 * stores the split point from the trimmer. divideVideoAction requires that point to be above 0
 * before it opens the name dialog. Confirming a free name fills segments with two entries, from 0
 * to the split and from the split to the end. cutSegment(0) then runs the first cut; its success
 * runs cutSegment(1), and the second success scans both files and opens MyVideoActivity.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.FileScanner;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.video_selector.MediaFolder;
import com.garteto.videocropped.video_editer.MyVideoActivity;

import java.util.ArrayList;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;

public class VideoDivideActivity extends BaseVideoEditActivity implements OnK4LVideoListener {

    /**
     * Set to a fixed default in onCreate and replaced by the typed name before any cut runs.
     */
    private String firstPartPath;
    /**
     * Holds exactly two entries when cutting: index 0 is the first part and index 1 is the second.
     */
    private ArrayList<MediaFolder.MediaItem> segments = new ArrayList<>();
    /**
     * Split point in milliseconds, taken from the start of the trimmer's range. It is 0 until the
     * trimmer reports a range.
     */
    private long selectionStart = 0;

    @Override
    protected void initViews() {
    }

    /**
     * Called once, after the second cut succeeds.
     */
    public interface CutCallback {
        void onFinished();
    }

    /**
     * Cuts one segment with stream copy. Start and length are sent to ffmpeg with their
     * milliseconds. For example, 65400 ms becomes "-ss 00:01:05.400". Index 0 is cut first, and on
     * success runFfmpeg goes on to index 1.
     */
    private void cutSegment(final int index) {
        // Putting -ss before -i seeks in the input, -t gives the length (end minus start), and "-c
        // copy" copies the streams without re-encoding. Example: a part from 65400 to 130000 ms
        // has a length of 64600 ms.
        runFfmpeg(new String[]{
                "-ss", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(segments.get(index).getStartMs()), "-i", videoPath, "-t", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(segments.get(index).getEndMs() - segments.get(index).getStartMs()), "-c", "copy", segments.get(index).getPath()},
                index,
                new CutCallback(){
                    @Override
                    public void onFinished() {
                        progressDialog.setContent(getString(R.string.msg_save_wait));
                        // The first file is scanned with no callback. Only the end of the second
                        // scan dismisses the dialog and opens MyVideoActivity with a count of 2.
                        new FileScanner(VideoDivideActivity.this, segments.get(0).getPath(), null);
                        new FileScanner(VideoDivideActivity.this, segments.get(1).getPath(), new FileScanner.ScanCallback() {
                            @Override
                            public void onScanFinished() {
                                progressDialog.dismiss();
                                Intent i = new Intent(VideoDivideActivity.this, MyVideoActivity.class);
                                i.putExtra("SelectedCount", 2);
                                CommonUtils.startActivityMaybeForResult(VideoDivideActivity.this, i, 1004);
                                finish();
                            }
                        });
                    }
                }
                );
    }

    private void runFfmpeg(String[] ffmpeg_command, final int index, final CutCallback callback){
        try {
            ffmpeg.execute(ffmpeg_command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    // Success at index 0 moves on to index 1. Success at any other index ends the
                    // chain by running the callback and then dismissing the dialog.
                    if (index == 0) cutSegment(1);
                    else {
                        callback.onFinished();
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                    // The percent is measured against the whole video's length in seconds, not the
                    // current segment's length.
                    int progress = (int) ((parseProgressSeconds(s) / (duration / 1000f)) * 100);

                    progressDialog.setProgress(progress);
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);

                    Log.d("", "onFailure: " + s);
                    Toast.makeText(VideoDivideActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
                    // A failure ends the chain, so after a failed first cut the second part is
                    // never cut.
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException ex) {
            ex.printStackTrace();
            Toast.makeText(VideoDivideActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    private void showNameDialog(){
        // rename dialog
        String extension = "." + FileUtils.getExtension(videoPath);
        // This local shadows the field and only serves to find a free default name. It follows the
        // same numbering loop as the cutting screen, for example clip, then clip(1), then clip(2).
        String videoPath = FileUtils.getVideoDir(this) + "/" + FileUtils.getFileBaseNameOrNull(this.videoPath) + extension;
        String newPath = FileUtils.getFileBaseNameOrNull(this.videoPath);
        if (FileUtils.hasFile(videoPath)) {
            int k = 1;
            do {
                newPath = FileUtils.getFileBaseNameOrNull(this.videoPath) + "(" + k + ")";
                videoPath = FileUtils.getVideoDir(this) + "/" + newPath + extension;
                k++;
            } while (FileUtils.hasFile(videoPath));
        }
        secondaryDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.video_clip))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .negativeText(getString(R.string.button_cancel))
                .input(getString(R.string.pic_name), newPath, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String newPath = input.toString();
                        String extension = "." + FileUtils.getExtension(VideoDivideActivity.this.videoPath);
                        if (!newPath.equals("")) {
                            // The dialog rejects the name if either output file already exists, so
                            // neither cut can overwrite an existing file.
                            if (FileUtils.fileExists(FileUtils.getVideoDir(VideoDivideActivity.this).getAbsolutePath() + "/" + newPath + extension)
                                    || FileUtils.fileExists(FileUtils.getVideoDir(VideoDivideActivity.this).getAbsolutePath() + "/" + newPath + "_divide" + extension))
                                Toast.makeText(VideoDivideActivity.this, getString(R.string.same_file_name), Toast.LENGTH_SHORT).show();
                            else {

                                // The first part takes the chosen name and the second adds
                                // "_divide". Both names are checked for an existing file.
                                firstPartPath = FileUtils.getVideoDir(VideoDivideActivity.this).getAbsolutePath() + "/" + newPath + extension;
                                String secondPartPath = FileUtils.getVideoDir(VideoDivideActivity.this).getAbsolutePath() + "/" + newPath + "_divide"+ extension;

                                // A second confirm (after a failure) starts again from two new
                                // entries, as cutSegment uses indices 0 and 1.
                                segments.clear();
                                MediaFolder.MediaItem item = new MediaFolder.MediaItem();
                                item.setStartMs(0);
                                item.setEndMs(selectionStart);
                                item.setPath(firstPartPath);
                                segments.add(item);

                                item = new MediaFolder.MediaItem();
                                item.setStartMs(selectionStart);
                                // The second part ends at the length that the trimmer reports.
                                item.setEndMs(videoTrimmer.getVideoDuration());
                                item.setPath(secondPartPath);
                                segments.add(item);

                                showProgressDialog(VideoDivideActivity.this, getString(R.string.cutting));
                                cutSegment(0);
                            }
                        } else
                            Toast.makeText(VideoDivideActivity.this, getString(R.string.file_not_empty), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * The output paths are built in the name dialog instead of here.
     */
    @Override
    public void initOutputPath(){
    }

    public void divideVideoAction(View v){
        // At a split point of 0 the first part would be empty, so a point is picked first.
        if (selectionStart <= 0) {
            Toast.makeText(this, getString(R.string.please_pick_time), Toast.LENGTH_SHORT).show();
        } else
            showNameDialog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_divide);
        setupPlayer();

        // A default for the first part's path. showNameDialog replaces it before any cut runs.
        firstPartPath = FileUtils.getVideoDir(this).getAbsolutePath() + "/divide.mp4";
        videoTrimmer.setRangeSeekBarStyle(1);
        videoTrimmer.setOnK4LVideoListener(this);
    }

    @Override
    public void onVideoEditFinished(long startMs, long endMs) {
        // Only the start of the selected range is kept as the split point; endMs is not used.
        selectionStart = startMs;
    }

    @Override
    public void replayVideoBack(View view) {
        finish();
    }
}
