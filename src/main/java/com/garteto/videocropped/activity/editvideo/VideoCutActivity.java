/*
 * Lets the user mark time ranges on a loaded video, collect them as segments in a horizontal list
 * that can be reordered or deleted, and turn them into one output file with ffmpeg. With two or
 * more clips in the adapter, cutAllSegments cuts each segment to its own temp file one after
 * another through executeSegmentCommand, and concatSegments then joins them and deletes the temps.
 * With fewer clips, startCutVideo copies the whole file, re-encodes an rmvb range, or
 * stream-copies one range through executeCommand or copyFile. Both paths end in
 * saveAndOpenActions, which scans outputPath, opens SaveActionsActivity and finishes this
 * activity. The range comes in through onVideoEditFinished, and the list callbacks keep segments
 * in step with the adapter's clips.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.activity.model.ClipItem;
import com.garteto.videocropped.activity.helper.SegmentTouchCallback;
import com.garteto.videocropped.adapter.CutClipAdapter;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.ConcatFileWriter;
import com.garteto.videocropped.utils.FileScanner;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.video_selector.MediaFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Gets clip clicks, moves and deletes from CutClipAdapter, and the chosen range and player events
 * from the trimmer listeners.
 */
public class VideoCutActivity extends BaseVideoEditActivity implements CutClipAdapter.OnClipActionListener,
        OnTrimVideoListener, OnK4LVideoListener {
    private static final String TAG = VideoCutActivity.class.getCanonicalName();

    /**
     * Range bounds in milliseconds. An endTime of -1 means no range has been picked yet:
     * addCutAction refuses to add a segment, and cutVideoAction replaces it with the full video
     * duration.
     */
    private long startTime = 0;
    private long endTime = -1;
    private long totalDuration = 0;

    private RecyclerView recyclerView;
    /**
     * The adapter is built on this list in onCreate, so it is the adapter's backing list.
     */
    private List<ClipItem> cutItems = new ArrayList<>();
    private CutClipAdapter segmentAdapter;
    private ImageView dividingLine;

    /**
     * One entry per clip in the list, holding its start and end in ms and the temp path it is cut
     * to. Its order is the order used in the concat list file.
     */
    private ArrayList<MediaFolder.MediaItem > segments = new ArrayList<>();

    /**
     * Progress dialog for the single-range path and saveAndOpenActions. The segment path reports
     * to the inherited progressDialog instead, so this one may still be null there.
     */
    private MaterialDialog progressDialog2 = null;
    /**
     * Each of these holds the last progress time parsed in executeCommand for the matching index.
     */
    private float clipTimeFirst = 0;
    private float clipTimeSecond = 0;
    private float clipTimeThird = 0;
    private float clipTimeFourth = 0;
    /**
     * Final file path, set by initOutputPath or startCutVideo. The concat command and
     * saveAndOpenActions both read it.
     */
    private String outputPath = "";
    /**
     * Counter for temp segment names. It only grows, so each added segment gets a new number.
     */
    private int clipNumber = 0;
    /**
     * Audio MIME type that isAudioCopyable treats as not copyable, so the single-range cut encodes
     * that audio to AAC.
     */
    String unsupportedAudioMime = "audio/3gpp";

    private interface OnCommandDoneListener {
    };

    /**
     * Runs one ffmpeg command of the segment path. index is the segment's position for a cut, or
     * segments.size() for the concat, and that value decides what onSuccess does next. Failures
     * show a toast and close progressDialog, so the chain stops.
     */
    private void executeSegmentCommand(String[] cmds, final int index, final OnSegmentActionListener listener) {
        try {
            ffmpeg.execute(cmds, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    Log.d(TAG, "onSuccess: " + message);
                    // Segment cuts run with index 0..size-1, and each one's onComplete starts the
                    // next cut or, after the last, the concat. If a cut fails, nothing follows.
                    if (index < segments.size()) {
                        listener.onComplete();
                    }
                    // the concat command runs with index == segments.size()
                    if (index == segments.size()) {
                        listener.onComplete();
                        // The listener runs before this call, so on the concat step the temp
                        // segment files are deleted before the result is scanned and opened.
                        saveAndOpenActions();
                    }
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    Log.d(TAG, "onProgress: " + message);
                    float clipTime = parseProgressSeconds(message);
                    // Example: with duration 60000, a parsed value of 15 gives 15 / 60 * 100 = 25
                    // percent. The 1000f keeps the division in floating point.
                    int percent = (int) ((clipTime / (duration / 1000f)) * 100);
                    if (progressDialog != null) {
                        progressDialog.setProgress(percent);
                    }
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.v("onFailure", "i= ________" + index);
                    Log.v("onFailure", message);
                    Toast.makeText(VideoCutActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // The ffmpeg wrapper throws this when a command is still running; the user sees the
            // same message as for a failed cut.
            e.printStackTrace();
            Toast.makeText(VideoCutActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Runs the single-range command. On success it goes straight to saveAndOpenActions; on failure
     * it shows a toast and closes progressDialog2.
     */
    private void executeCommand(String[] cmds, final int index, final OnCommandDoneListener listener) {
        try {
            ffmpeg.execute(cmds, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    Log.d(TAG, "onSuccess: " + message);

                    saveAndOpenActions();
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    Log.d(TAG, "onProgress: " + message);
                    // Only ffmpeg status lines that contain both "time=" and " bitrate" carry an
                    // elapsed time, so other output lines are not parsed.
                    if (message.indexOf("time=") != -1 && message.indexOf(" bitrate") != -1) {
                        int percent;

                        // Both calls in startCutVideo pass 0, so this branch measures against the
                        // range length. Example: start 10000 and end 40000 give 30 seconds, so a
                        // time of 15 shows 50 percent.
                        if(index == 0) {
                            clipTimeFirst = parseProgressSeconds(message);
                            percent = (int) ((clipTimeFirst / ((endTime - startTime) / 1000f)) * 100);
                            progressDialog2.setProgress(percent);
                        } else if ( index == 1) {
                            clipTimeSecond = parseProgressSeconds(message);
                            percent = (int) ((clipTimeSecond / (endTime / 1000)) * 100);
                            progressDialog2.setProgress(percent);
                        } else if ( index == 2) {
                            clipTimeThird = parseProgressSeconds(message);
                            percent = (int) ((clipTimeThird / (endTime / 1000)) * 100);
                            progressDialog2.setProgress(percent);
                        } else if ( index == 3) {
                            clipTimeFourth = parseProgressSeconds(message);
                            percent = (int) ((clipTimeFourth / ((endTime - startTime) / 1000)) * 100);
                            progressDialog2.setProgress(percent);

                        } else if (index == 5) {
                            clipTimeFourth = parseProgressSeconds(message);
                            percent = (int) ((clipTimeFourth / (totalDuration / 1000)) * 100);
                            progressDialog2.setProgress(percent);

                        } else if ( index == 10) {
                            clipTimeSecond = parseProgressSeconds(message);
                            percent = (int) ((clipTimeSecond / ((endTime - startTime) / 1000)) * 100);
                            progressDialog2.setProgress(percent);
                        }

                    }

                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.v("onFailure", message);
                    Toast.makeText(VideoCutActivity.this,getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }

                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            Toast.makeText(VideoCutActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
            if (progressDialog2 != null) {
                progressDialog2.dismiss();
            }
        }
    }

    /**
     * Check whether audio is copyable
     */
    private boolean isAudioCopyable(String path) {
        // Reads every track's MIME type. Any track equal to unsupportedAudioMime, or any failure
        // to open the file, gives false. The extractor is released in finally in either case.
        boolean copyable = true;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                Log.e(TAG, mime + "");

                if (unsupportedAudioMime.equals(mime)) {
                    copyable = false;
                }
            }
        } catch (Exception e) {
            copyable = false;
        } finally {
            extractor.release();
        }

        return copyable;
    }

    /**
     * The argument becomes the dialog body, while the title is always the video clip string. The
     * dialog shows a determinate bar from 0 to 100 and cannot be cancelled by the user.
     */
    private void showProgressDialog(String title) {
        progressDialog2 = new MaterialDialog.Builder(VideoCutActivity.this)
                .title(getString(R.string.video_clip))
                .content(title)
                .progress(false, 0, true)
                .progressNumberFormat("%1d/%2d")
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .backgroundColor(Color.WHITE)
                .titleColor(Color.BLACK)
                .contentColor(Color.GRAY)
                .positiveColor(Color.BLACK)
                .negativeColor(Color.BLACK)
                .show();
        progressDialog2.setMaxProgress(100);
        progressDialog2.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen: the player, a horizontal list backed by cutItems with this activity
        // as its action listener, and an ItemTouchHelper with SegmentTouchCallback for gestures on
        // the list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut1);
        setupPlayer();
        CommonUtils.setTransparentStatusBar(this);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        segmentAdapter = new CutClipAdapter(getCutItems());
        segmentAdapter.setListener(this);
        recyclerView.setAdapter(segmentAdapter);

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Adding and removing a clip animate over 500 ms each.
        defaultItemAnimator.setAddDuration(500);
        defaultItemAnimator.setRemoveDuration(500);
        recyclerView.setItemAnimator(defaultItemAnimator);

        dividingLine = (ImageView) findViewById(R.id.dividingLine);
        SegmentTouchCallback callback = new SegmentTouchCallback(segmentAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onDestroy() {
        // Dismisses both dialogs so no window outlives the activity, then releases the trimmer and
        // libVlc if they were created. Exceptions from dismiss are ignored.
        super.onDestroy();
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (progressDialog2 != null) {
                progressDialog2.dismiss();
            }
        } catch (Exception e){}
        if (videoTrimmer != null) {
            videoTrimmer.release();
        }
        if (libVlc != null) {
            libVlc.release();
        }
    }

    private List<ClipItem> getCutItems() {
        return  cutItems;
    }

    /**
     * Entry of the multi-segment path. It opens the inherited progress dialog and starts the cut
     * chain at the first segment; cutSegment moves on from there.
     */
    private void cutAllSegments() {
        showProgressDialog(this, getString(R.string.clip_ing));
        cutSegment(0);
    }

    private void cutSegment(final int currentIndex) {
        // An old file at this temp path is removed first, because this command has no -y and
        // ffmpeg would otherwise stop to ask about overwriting.
        final File file = new File(segments.get(currentIndex).getPath());
        if (file.exists()) {
            file.delete();
        }

        // Start and length go to ffmpeg with their milliseconds. With stream copy the cut may
        // still snap to a nearby keyframe.
        final String[] command = { "-ss", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(segments.get(currentIndex).getStartMs()), "-i",videoPath
                , "-t", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(segments.get(currentIndex).getEndMs() - segments.get(currentIndex).getStartMs()),  "-c", "copy", segments.get(currentIndex).getPath()};
        // Each cut starts when the one before has succeeded, because the ffmpeg wrapper refuses a
        // second command while one is running; the last one starts the concat.
        executeSegmentCommand(command, currentIndex, new OnSegmentActionListener() {
            @Override
            public void onComplete() {
                if (currentIndex + 1 < segments.size()) {
                    cutSegment(currentIndex + 1);
                } else {
                    concatSegments();
                }
            }
        });
    }

    /**
     * Joins the cut segments in list order with ffmpeg's concat demuxer. The list file is written
     * under the app's files dir in EpVideos. "-safe 0" lets it hold absolute paths, "-y"
     * overwrites, and "-c copy" joins the segments without re-encoding.
     */
    void concatSegments() {

        String fileDir = VideoCutActivity.this.getFilesDir().getAbsolutePath() + "/EpVideos/";

        List<String> segmentPath = new ArrayList<>();

        for(int i = 0; i < segments.size(); i ++) {
            segmentPath.add(segments.get(i).getPath());
        }

        ConcatFileWriter.writeConcatFile(segmentPath, fileDir, "ffmpeg_concat.txt");

        final String list = fileDir + "ffmpeg_concat.txt";

        // Any earlier file at outputPath is deleted before the concat writes it.
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }

        String[] cmd = {"-y", "-f", "concat", "-safe", "0", "-i", list, "-c", "copy", outputPath};

        // Passing segments.size() as the index makes executeSegmentCommand treat this as the last
        // step and call saveAndOpenActions after this listener.
        executeSegmentCommand(cmd, segments.size(), new OnSegmentActionListener() {
            @Override
            public void onComplete() {

                // Removes each temp segment once the joined file exists.
                for(int i = 0; i < segments.size(); i ++) {

                    File file = new File(segments.get(i).getPath());

                    FileUtils.deleteRecursively(file);
                }

            }
        });
    }

    /**
     * Shared last step of all paths. It sets the dialog text if that dialog exists, clears the
     * external cache dir, and waits for FileScanner on outputPath. Then it closes the dialog,
     * opens SaveActionsActivity with the path and videoType using request code 1004, and finishes
     * this activity.
     */
    private void saveAndOpenActions (){

        if (progressDialog2 != null) {
            progressDialog2.setContent(getString(R.string.msg_save_wait));
        }

        FileUtils.deleteRecursively(getExternalCacheDir());

        new FileScanner(VideoCutActivity.this, outputPath, new FileScanner.ScanCallback() {
            @Override
            public void onScanFinished() {
                if (progressDialog2 != null) {
                    progressDialog2.dismiss();
                }
                Intent intent = new Intent(VideoCutActivity.this, SaveActionsActivity.class);
                intent.putExtra("selectedVideo", outputPath);
                intent.putExtra("type", videoType);
                CommonUtils.startActivityMaybeForResult(VideoCutActivity.this, intent, 1004);
                VideoCutActivity.this.finish();
            }
        });
    }

    @Override
    public void onItemClick(int position) {

        // A position with no matching segment is ignored. Otherwise playback jumps to that
        // segment's start.
        if (position < segments.size()) {

            MediaFolder.MediaItem item = segments.get(position);

            videoTrimmer.setCurrentTimePlay(item.getStartMs());
        }
    }

    @Override
    public void onItemMoved(int from, int to) {

        // Moves the item one step at a time with neighbour swaps. Example: [A,B,C] from 0 to 2
        // swaps (0,1) then (1,2) and gives [B,C,A]; from 2 to 0 gives [C,A,B].
        if (from < to) {

            for (int i = from; i < to; i ++) {

                Collections.swap(segments, i, i+1);

            }

        } else {

            for (int i = from; i > to; i --) {

                Collections.swap(segments, i, i-1);

            }

        }

        // Redraws the whole list after segments has been changed.
        segmentAdapter.notifyDataSetChanged();
    }

    public interface OnSegmentActionListener {
        void onComplete();
    }

    /**
     * Used by startCutVideo when there is no end time, to copy the whole source to outputPath.
     */
    public void copyFile(String srcFilePath, String desFilePath, OnSegmentActionListener listener) {
        try {
            File file = new File(srcFilePath);
            if (file.exists()) {

                // The copy happens only if the source exists. Otherwise the listener is never
                // called and the dialog stays open.
                // Copy the bits from instream to outstream; both are closed, also on an error.
                try (InputStream in = new FileInputStream(srcFilePath);
                     FileOutputStream out = new FileOutputStream(desFilePath)) {
                    // Copies in chunks.
                    byte[] buf = new byte[1444];
                    int len;
                    int count = 0;
                    while ((len = in.read(buf)) != -1){
                        count += len;
                        System.out.println(count);
                        out.write(buf, 0, len);
                    }
                }
                if (listener != null) {
                    listener.onComplete();
                }
            }
        } catch (Exception e) {
            // Any read or write error ends here: a toast is shown and the dialog is closed, so the
            // listener is not called.
            Toast.makeText(VideoCutActivity.this, getString(R.string.copy_file_failed), Toast.LENGTH_SHORT).show();
            if (progressDialog2 != null) {
                progressDialog2.dismiss();
            }
            e.printStackTrace();
        }
    }


    public void addCutAction(View view) throws IOException {
        // Refuses to add a segment until a range has been picked: startTime 0 with endTime still
        // -1 or 0. A range from 0 to a positive end passes.
        if (startTime == 0 && endTime <= 0) {
            Toast.makeText(this, getString(R.string.please_pick_time), Toast.LENGTH_SHORT).show();
        } else {
            MediaFolder.MediaItem mediaItem = new MediaFolder.MediaItem();
            mediaItem.setStartMs(startTime);
            mediaItem.setEndMs(endTime);
            // Temp names take a number that only grows, so after a delete a new segment does not
            // reuse the name of one that still exists.
            String tempPath = FileUtils.getVideoDir(VideoCutActivity.this).getAbsolutePath()
                    + "/temple_cut"
                    + clipNumber++
                    + "."
                    + FileUtils.getExtension(this.videoPath);

            mediaItem.setPath(tempPath);
            segments.add(mediaItem);

            // The clip thumbnail is the frame at the range start, and the label is the range
            // length, for example 40000 - 10000 = 30000 ms.
            Bitmap bitmap = videoTrimmer.getFrameAtTime(startTime);

            segmentAdapter.addClip(bitmap,  life.knowledge4.videotrimmer.utils.TimeFormat.formatTime(endTime - startTime));

            // Scrolls so the newly added clip at the end of the list is visible.
            recyclerView.scrollToPosition(segmentAdapter.getItemCount() - 1);
        }
    }


    public void cutVideoAction(View view) {
        // The adapter's clip count picks the path: two or more clips go to the cut-and-concat
        // chain, and rmvb sources are refused there. Fewer clips cut one range from startTime and
        // endTime.
        if (segmentAdapter.getClips().size() >= 2 ) {
            if (FileUtils.getExtension(outputPath).contains("rmvb"))
            {
                Toast.makeText(this,getString(R.string.can_not_support_video), Toast.LENGTH_LONG).show();
            } else {
                cutAllSegments();
            }
        } else {
            if (videoTrimmer == null) {
                Toast.makeText(this,getString(R.string.no_video_and_failed), Toast.LENGTH_LONG).show();
            } else {
                if ( endTime < 0) {
                    // With no range picked, the whole duration becomes the end, so the single cut
                    // covers the full video.
                    endTime = videoTrimmer.getVideoDuration();
                }
                // The external cache dir is cleared before the new cut starts.
                FileUtils.deleteRecursively(getExternalCacheDir());
                startCutVideo();
            }
        }
    }

    public void cutVideoBack(View view) {
        finish();
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onTrimStarted() {

    }

    @Override
    public void onVideoPrepared() {

    }

    @Override
    public void initOutputPath(){
        // Builds the default result name from the source name with "_crop" and the source
        // extension. Example: clip.mp4 gives clip_crop.mp4; if that exists, clip(1)_crop.mp4, then
        // clip(2)_crop.mp4.
        String suffix = "." + FileUtils.getExtension(this.videoPath);
        outputPath = FileUtils.getVideoDir(VideoCutActivity.this).getAbsolutePath()
                + "/"
                + FileUtils.getFileBaseNameOrNull(this.videoPath)
                + "_crop"
                + suffix;

        // An earlier result keeps its file: "(1)", "(2)", and so on go on the source name until
        // the name is free.
        for (int index = 1; FileUtils.hasFile(outputPath); index++) {
            outputPath = FileUtils.getVideoDir(VideoCutActivity.this).getAbsolutePath()
                    + "/"
                    + FileUtils.getFileBaseNameOrNull(this.videoPath) + "(" + index + ")"
                    + "_crop"
                    + suffix;
        }
    }

    public void startCutVideo() {
        // The name carries the range in whole seconds, cut down by integer division. Example:
        // start 12500 and end 40000 on clip.mp4 give clip_12_40.mp4. If that exists, the loop
        // tries clip(1)_12_40.mp4, clip(2)_12_40.mp4 and so on, and keeps the first free one.
        String suffix = "." + FileUtils.getExtension(this.videoPath);
        outputPath = FileUtils.getVideoDir(VideoCutActivity.this).getAbsolutePath()
                + "/"
                + FileUtils.getFileBaseNameOrNull(this.videoPath)
                + "_"
                + startTime /1000
                + "_"
                + endTime / 1000
                + suffix;

        String baseOutputPath = FileUtils.getFileBaseNameOrNull(this.videoPath);

        if (FileUtils.hasFile(outputPath)) {

            for (int index = 1; ; index++) {
                String filename = baseOutputPath + "(" + index + ")";

                if( !FileUtils.hasFile(FileUtils.getVideoDir(VideoCutActivity.this).getAbsolutePath()
                        + "/"
                        + filename
                        + "_"
                        + startTime /1000
                        + "_"
                        + endTime / 1000
                        + suffix)) {
                    outputPath =FileUtils.getVideoDir(VideoCutActivity.this).getAbsolutePath()
                            + "/"
                            + filename
                            + "_"
                            + startTime /1000
                            + "_"
                            + endTime / 1000
                            + suffix;
                    break;
                }
            }

        }

        // Playback is paused before ffmpeg starts, and the dialog opens so ffmpeg progress has
        // somewhere to show.
        videoTrimmer.pauseAfterSeek();
        showProgressDialog(getString(R.string.clip_ing));
        progressDialog2.setMaxProgress(100);
        progressDialog2.setCancelable(false);

        // The audio check runs before the branch; only the stream-copy command uses its result.
        boolean isAudioCopy = isAudioCopyable(videoPath);

        // An end time of 0 or less means no cut is possible, so the whole file is copied instead
        // of running ffmpeg.
        if (endTime <= 0) {

            copyFile(this.videoPath, outputPath, new OnSegmentActionListener() {
                @Override
                public void onComplete() {
                    saveAndOpenActions();
                }
            });

        } else {
            // rmvb sources are re-encoded to H.264 in an mp4 container at 2000k. The output name
            // becomes the fixed _crop.mp4 in the video dir, and any old file there is deleted
            // first.
            if (FileUtils.getExtension(outputPath).contains("rmvb"))
            {
                progressDialog2.setContent(getString(R.string.msg_video_decode_waiting));
                outputPath = FileUtils.getVideoDir(VideoCutActivity.this).getAbsolutePath() + "/" + "_crop.mp4";
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }

                // Here -ss and -t come after -i, so they apply to the output rather than to input
                // seeking.
                final String[] cmd = { "-i", this.videoPath, "-c:v", "libx264", "-strict", "-2", "-b", "2000k", "-ss", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(startTime),"-t", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(endTime - startTime), "-f", "mp4", outputPath };

                executeCommand(cmd, 0, new OnCommandDoneListener() {
                });
            } else {
                // Video is stream-copied. Audio is copied only when isAudioCopyable allows it,
                // otherwise it is encoded as AAC. Times keep their milliseconds.
                final String[] cmd = { "-ss", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(startTime), "-i", this.videoPath, "-t", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(endTime - startTime), "-vcodec", "copy", "-acodec",
                (isAudioCopy) ? "copy" : "aac"
                , outputPath };

                executeCommand(cmd, 0, new OnCommandDoneListener() {
                });

            }

        }
    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void onVideoEditFinished(long startTime, long endTime) {
        // Stores the chosen range in milliseconds. addCutAction and startCutVideo read it later.
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void onVideoEditAction(boolean editable) {
        // The dividing line is shown on every edit action; the editable flag is not read.
        dividingLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void getResult(Uri uri) {

    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void onItemDelete(final int position) {
        // Asks for confirmation before removing a clip. On OK, the same index is removed from the
        // adapter and from segments, the adapter first. A position equal to segments.size() is
        // moved down to the last index; for example, with three segments, position 3 becomes 2.
        new MaterialDialog.Builder(this)
                .content(getString(R.string.msg_delete_the_item))
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        int applyIndex = position;
                        if (position == segments.size()) {
                            applyIndex -= 1;
                        }
                        segmentAdapter.removeItem(applyIndex);
                        segments.remove(applyIndex);
                    }
                })
                .negativeText(android.R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        dialog.dismiss();
                    }
                })
                .cancelable(true)
                .show();
    }
}
