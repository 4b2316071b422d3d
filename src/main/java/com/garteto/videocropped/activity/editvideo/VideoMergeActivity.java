/*
 * Lets the user preview, trim and reorder a list of picked video clips, then joins them into one
 * file with the ffmpeg wrapper. onCreate builds the views, reads the clip list from the launching
 * intent and loads the ffmpeg binary. Tapping merge (mergeVideoAction) picks a free output name
 * and calls startMerge, which cuts every clip to its range with trimClip, one command after
 * another. decideMergeMode then compares the cut files' aspect ratios and extensions and runs one
 * of three merges: a stream-copy concat list, a TS remux and concat, or a scale-and-pad re-encode;
 * a failed concat-list merge falls back to the re-encode. Every ffmpeg run goes through
 * runFfmpegCommand, whose step code drives the shared progress dialog and step counters, whose
 * success callback starts the next command, and whose last success opens the save screen.
 */
package com.garteto.videocropped.activity.editvideo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.activity.helper.ItemDragCallback;
import com.garteto.videocropped.activity.helper.RecyclerItemTouchListener;
import com.garteto.videocropped.adapter.VideoMergeAdapter;
import com.garteto.videocropped.constans.BackgroundMusic;
import com.garteto.videocropped.filter.VideoModel;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.ConcatFileWriter;
import com.garteto.videocropped.utils.FileScanner;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.LogUtils;
import com.garteto.videocropped.utils.VideoSizeUtils;
import com.garteto.videocropped.video_selector.MediaFolder;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import life.knowledge4.videotrimmer.K4LVideoTrimmer_1;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;
import life.knowledge4.videotrimmer.view.RangeSeekBarView;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

/*
 *
 * 视频的合成 界面
 *
 * 支持 视频剪辑  增加视频
 */
public class VideoMergeActivity extends AppCompatActivity implements OnK4LVideoListener, OnTrimVideoListener {
    private static final String TAG = "VideoMergeActivity  -- ";

    /**
     * Preview and range view from the layout. Every preview change goes through setTrimRange; the
     * view is detached in onStop and released in onDestroy.
     */
    private K4LVideoTrimmer_1 videoTrimmer;
    /**
     * List of the chosen clips; onVideoEditAction makes it visible again.
     */
    RecyclerView recyclerView;
    /**
     * Its getItems() result, read when merge is tapped, fixes which clips are merged and in what
     * order.
     */
    VideoMergeAdapter adapter; //视频列表的适配器
    private LinearLayout overlayLayout;

    /**
     * Filled from the launching intent's "selectVideos" extra. The adapter is built over this
     * list, and a null list ends the screen.
     */
    private ArrayList<MediaFolder.MediaItem> selectedVideos = new ArrayList<>(); //需要剪辑的视频
    /**
     * Paths handed to the picker under "selectedPaths". Each tap on the add item appends the
     * current list's paths to what is already here.
     */
    ArrayList<String> selectedPaths = new ArrayList<>(); //已经选择的新的视频path列表
    /**
     * Set from adapter.getItems() when merge is tapped. Entry i is the source of outputPaths entry
     * i, and its start and end times set both the cut and the progress of trim step i.
     */
    private ArrayList<MediaFolder.MediaItem> videoItems = new ArrayList<>();//已经选择并排序的视频列表

    /**
     * Created in initViews and used only to read the first clip's duration off the main thread;
     * released in onDestroy.
     */
    private LibVLC libVlc = null;

    /**
     * Released and cleared in onStop when set.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Cut clip files, one per entry of videoItems in the same order. startMerge rebuilds it,
     * trimClip may change an entry's extension to mp4, and every merge reads its inputs from here.
     */
    private ArrayList<String> outputPaths = new ArrayList<>();  //裁剪后的视频path列表
    /**
     * Built by startMerge and shared by every ffmpeg run of one merge. Its content shows the
     * current step, and its bar shows a 0 to 100 percentage.
     */
    private MaterialDialog progressDialog = null;
    /**
     * Shown as "(currentStep/totalSteps)". startMerge sets it to the clip count plus one, and the
     * TS and scaling merges add their own steps on top.
     */
    private int totalSteps = 0; //总步数
    /**
     * Raised in runFfmpegCommand's onFinish and once in decideMergeMode; startMerge resets it to
     * 1.
     */
    private int currentStep = 1; //当前步数
    /**
     * Chosen by mergeVideoAction as a free name in the video directory. The TS and scaling merges
     * switch it to .mp4, and this is the path the save screen receives.
     */
    private String outputPath = ""; // 合成后的视频路径
    /**
     * Sum of all trimmed clip lengths in milliseconds, filled by decideMergeMode. The merge steps
     * divide ffmpeg's reported time by it to get a percentage.
     */
    private long totalDuration = 0;//视频总时长

    /**
     * Shared wrapper instance from FFmpeg.getInstance, set in loadFfmpeg.
     */
    private FFmpeg ffmpeg;  //ffmpeg

    /**
     * Posts work to the main thread: the duration probe's result and the delayed trimmer reset.
     */
    private Handler handler = new Handler(Looper.getMainLooper());  //主线程

    //设置预览的视频及裁剪范围
    private void setTrimRange(final String filePath, final long startMs, final long endMs) {
        // Every preview in this screen goes through here: the first clip once its duration is
        // known, a tapped clip, and the end of a range drag.
        videoTrimmer.loadVideo(filePath, startMs, endMs);
    }

    /**
     * Posted two seconds after onStart and removed in onStop, so it only touches the trimmer while
     * the screen is started.
     */
    Runnable resetTrimmerRunnable = new Runnable() { //重置
        @Override
        public void run() {
            videoTrimmer.bindPlayer();
            videoTrimmer.setVideoSize(0);
        }
    };

    /**
     * initViews must run before initVideoList, which uses the trimmer, the list view and libVlc
     * that initViews sets up. loadFfmpeg only starts the binary load and logs the outcome; nothing
     * here waits for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_video_merge);

        initViews();  //初始化
        initVideoList(); //初始化视频列表

        loadFfmpeg();
    }

    /**
     * The isCrop flag is not read; any edit action just shows the clip list.
     */
    @Override
    public void onVideoEditAction(boolean isCrop) {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onError(String message) {
    }

    /**
     * Only request code 520 with RESULT_OK is handled, and it hides the overlay when one is
     * present. Other results go to the superclass and are otherwise ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 520 && resultCode == RESULT_OK){
            if (null != overlayLayout){
                overlayLayout.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Only logs the range. The ranges used for cutting come from the adapter's items, not from
     * this callback.
     */
    @Override
    public void onVideoEditFinished(long startPosition, long endPosition) {
        LogUtils.logDebug(TAG, "  startPosition = " + startPosition + "  endPosition = " + endPosition);
    }

    @Override
    public void onTrimStarted() {
    }

    @Override
    public void getResult(final Uri uri) {
    }

    @Override
    public void cancelAction() {
    }

    /**
     * MIME type that isSupportedVideo treats as needing audio re-encoding. It is the AMR
     * narrowband audio type in Android's MediaFormat.
     */
    String audio3gppMime = "audio/3gpp";
    /**
     * decideMergeMode sets these to true: the first when every cut clip has the same
     * width-to-height ratio, the second when every cut clip has the same extension.
     */
    boolean sameAspectRatio = false;
    boolean sameFormat = false;

    /**
     * Returns false when any track of the file reports the audio/3gpp MIME type, or when the file
     * cannot be opened or read; otherwise it returns true. startMerge calls it once per source
     * clip, and trimClip uses the answer to either copy the audio track or re-encode it to AAC.
     * For example, a file with video/avc and audio/mp4a-latm tracks gives true, while a file with
     * an audio/3gpp track gives false.
     */
    private boolean isSupportedVideo(String srcPath) {
        boolean result = true;
        MediaExtractor mExtractor = new MediaExtractor();
        try {
            mExtractor.setDataSource(srcPath);
            int tracks = mExtractor.getTrackCount();
            // Every track is checked and logged. A match only clears the flag, so one 3gpp track
            // is enough to return false.
            for (int i = 0; i < tracks; ++i) {
                //查看原视频是否3gpp视频格式
                MediaFormat format = mExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                Log.e(TAG, mime + "");
                if (audio3gppMime.equals(mime)){
                    result = false;
                }
            }
        } catch (Exception e) {
            result = false;
        } finally {
            // Released on both paths, since each call creates its own extractor.
            mExtractor.release();
        }

        return result;
    }

    /**
     * Reads ffmpeg's fixed-width "time=HH:MM:SS.xx" field and returns seconds. It returns 0 when
     * the line has no "time=" or its time is N/A. Two characters are taken per field, skipping one
     * separator between fields; the last field is hundredths. For example, "time=00:01:05.42"
     * gives 0*3600 + 1*60 + 5 + 42/100 = 65.42.
     */
    private float parseProgressTime(String outputLine) {
        if (!outputLine.contains("time=") || outputLine.contains("time=N/A")) return 0f;

        // Trimming only removes outer spaces. The offsets below are measured from the "time="
        // position, so trimming does not change them.
        outputLine = outputLine.trim();
        int headerLength = "time=".length();
        int startIndexTime = outputLine.indexOf("time=") + headerLength;
        // Each substring call reads startIndexTime and then moves it inside its own arguments,
        // left to right. With s as the index just past "time=", the four slices are [s, s+2),
        // [s+3, s+5), [s+6, s+8) and [s+9, s+11), which skips the two colons and the dot.
        String progressTimeHour = outputLine.substring(startIndexTime, startIndexTime += 2);
        String progressTimeMinute = outputLine.substring(startIndexTime += 1, startIndexTime += 2);
        String progressTimeSecond = outputLine.substring(startIndexTime += 1, startIndexTime += 2);
        String progressTimeMilliSecond = outputLine.substring(startIndexTime +=1 , startIndexTime += 2);
        // A slice that caught a colon keeps only its digits, so "5:" becomes "5". A slice that is
        // still not a number makes Float.parseFloat throw NumberFormatException, which this method
        // does not catch.
        if (progressTimeHour.contains(":")) progressTimeHour = progressTimeHour.replace(":","");
        if (progressTimeMinute.contains(":")) progressTimeMinute = progressTimeMinute.replace(":","");
        if (progressTimeSecond.contains(":")) progressTimeSecond = progressTimeSecond.replace(":","");
        if (progressTimeMilliSecond.contains(":")) progressTimeMilliSecond = progressTimeMilliSecond.replace(":","");
        return
                Float.parseFloat(progressTimeHour) * 3600 +
                        Float.parseFloat(progressTimeMinute) * 60 +
                        Float.parseFloat(progressTimeSecond) +
                        Float.parseFloat(progressTimeMilliSecond) / 100;
    }

    // i: 0 ~ n-1 为裁剪第几个视频, 6 为相同格式合并, 8 ~ 13 为分段处理, -1 为最终合成
    private void runFfmpegCommand(String[] command, final int i, final MergeCallback mergeCallback) {
        // Starts one ffmpeg command and routes its callbacks by the step code i. Every branch of
        // onSuccess does the same thing: it calls mergeCallback when that is non-null. So i
        // matters only for the progress text, the step counter and the failure handling. Merges
        // are built as chains in which each step's callback starts the next command, because the
        // wrapper refuses a second command while one is running.
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    Log.e(TAG, "onSuccess: " + message);
                    if (i == 6) {
                        Log.e(TAG, "MERGE_SAME_VIDEOS: " + message);
                        if (mergeCallback != null) {
                            Log.e(TAG, "MERGE_SAME_VIDEOS: onSuccess" + message);
                            mergeCallback.onComplete();
                        }
                    } else if (i == 8) {
                        if (mergeCallback != null) {
                            mergeCallback.onComplete();
                        }
                    } else if (i == 9) {
                        if (mergeCallback != null) {
                            mergeCallback.onComplete();
                        }
                    } else if (i == 10) {
                        if (mergeCallback != null) {
                            mergeCallback.onComplete();
                        }
                    } else if (i == 11) {
                        if (mergeCallback != null) {
                            mergeCallback.onComplete();
                        }
                    } else if (i == 12){
                        if (mergeCallback != null) {
                            mergeCallback.onComplete();
                        }

                    } else if (i == 13){
                        if (mergeCallback != null) {
                            mergeCallback.onComplete();
                        }

                    } else if (i == -1){
                        if (mergeCallback != null) {
                            mergeCallback.onComplete();
                        }

                    } else {
                        // Clips are trimmed one after another: each trim's callback starts the
                        // next trim or, after the last, decideMergeMode.
                        if (mergeCallback != null) {
                            mergeCallback.onComplete();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (i != videoItems.size() - 1) {
                        currentStep++;
                    }
                }

                @SuppressLint("StringFormatInvalid")
                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    Log.e(TAG, "onProgress: " + message);

                    Log.e(TAG, "onProgress: " + i);
                    // Only ffmpeg's periodic status lines carry both "time=" and " bitrate"; other
                    // output lines leave the dialog unchanged.
                    if (message.indexOf("time=") != -1 && message.indexOf(" bitrate") != -1) {
                        // Merge steps measure progress against the whole merged length in seconds.
                        // For example, with totalDuration at 30000 ms and a line showing
                        // time=00:00:15.00, progress is 15 / 30 * 100 = 50.
                        if (i == 6) {
                            float currentSeconds = parseProgressTime(message);
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            int progress = (int) (currentSeconds / (totalDuration / 1000) * 100);
                            progressDialog.setProgress(progress);
                        } else if (i == 8) {
                            float currentSeconds = parseProgressTime(message);
                            int progress = (int) (currentSeconds / (totalDuration / 1000) * 100);
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);
                        } else if (i == 9) {
                            float currentSeconds = parseProgressTime(message);
                            int progress = (int) (currentSeconds / (totalDuration / 1000) * 100);
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);

                        } else if (i == 10) {
                            float currentSeconds = parseProgressTime(message);
                            int progress = (int) (currentSeconds / (totalDuration / 1000) * 100);
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);

                        }  else if (i == 11) {
                            float currentSeconds = parseProgressTime(message);
                            int progress = (int) (currentSeconds / (totalDuration / 1000) * 100);
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);

                        } else if (i == 12) {
                            float currentSeconds = parseProgressTime(message);
                            int progress = (int) (currentSeconds / (totalDuration / 1000) * 100);
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);
                        } else if (i == 13) {
                            float currentSeconds = parseProgressTime(message);
                            int progress = (int) (currentSeconds / (totalDuration / 1000) * 100);
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);
                        } else if (i == -1) {
                            float currentSeconds = parseProgressTime(message);
                            int progress = (int) (currentSeconds / (totalDuration / 1000) * 100);
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);

                        } else {
                            float currentSeconds = parseProgressTime(message); //剪切视频的进度
                            // For a trim step, i is the clip index and the denominator is that
                            // clip's cut length in whole seconds, using integer division. For
                            // example, a start of 2000 ms and an end of 12000 ms give 10, so
                            // time=00:00:05.00 shows 50.
                            long max = (videoItems.get(i).getEndMs() - videoItems.get(i).getStartMs()) / 1000;
                            int progress = (int) (currentSeconds / max * 100);
                            // The clip number in the text is 1-based, so clip index 0 shows as
                            // "1".
                            progressDialog.setContent(String.format(getString(R.string.cropping_video), "" + (i + 1))
                                    + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);
                        }

                    }
                }

                @Override
                public void onFailure(String message) {
                    // A failure never calls mergeCallback, so the chain stops here unless a
                    // fallback below starts a new one.
                    super.onFailure(message);
                    Log.e("onFailure", message + "  i= ________" + i);
                    // The fallbacks below go on showing their progress in the same dialog.
                    if (progressDialog != null && i != 6 && i != 10) {
                        progressDialog.dismiss();
                    }
                    // Code 6, the stream-copy concat merge, falls back to mergeWithScaling over
                    // the same cut files, and code 10 falls back to mergeTsSegments. Each fallback
                    // adds its own steps to totalSteps and keeps using the open dialog.
                    if (i == 6) { //多个相同视频的合并失败
                        Log.e(TAG, "mergeVideo: 合成方式 MERGE_SAME_VIDEOS");
                        mergeWithScaling(videoItems.size());
                    } else if (i == 10) {
                        Log.e(TAG, "mergeVideo: 合成方式3");
                        mergeTsSegments(videoItems.size());

                    }  else {
                        // For any other code the dialog has already been dismissed and only a
                        // toast reports the error. An exception thrown while showing the toast is
                        // swallowed.
                        try {
                            Toast.makeText(VideoMergeActivity.this, getString(R.string.merge_videos_error), Toast.LENGTH_SHORT).show();
                        } catch (Exception en) {
                        }

                        if (selectedVideos != null && selectedVideos.size() > 0) {
                            String type = "{";
                            for (MediaFolder.MediaItem item : selectedVideos) {
                                String itemType = FileUtils.getExtension(item.getPath());
                                type += (itemType == null ? "" : itemType) + ",";
                            }
                            type += "}";

                        }
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When another command is still running, this one is dropped: the dialog is closed, a
            // toast is shown and no callback runs, so the merge ends here.
            e.printStackTrace();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(VideoMergeActivity.this, getString(R.string.merge_videos_error), Toast.LENGTH_SHORT).show();
        }
    }



    //格式相同、尺寸不同的视频转为 ts 后合成
    private void mergeTsSegments(int segmentCount) {
        // Remuxes each cut clip to MPEG-TS with the h264_mp4toannexb filter, which rewrites H.264
        // from its MP4 layout into the Annex B start-code layout that TS needs. The TS files are
        // then joined with ffmpeg's byte-level concat: protocol into one .mp4. Only counts of 2 to
        // 5 are handled; any other count starts no command. This line adds one step per clip plus
        // one for the join, so with 3 clips startMerge's 4 steps become 8.
        totalSteps += segmentCount + 1;
        Log.e(TAG, "mergeVideos -- ts ");
        // The temporary names are fixed, so leftovers from an earlier merge are deleted first.
        // These commands carry no -y, so ffmpeg would otherwise meet an existing output file.
        if (segmentCount == 2) {
            final String tsFile = FileUtils.getVideoDir(this) + "/test.ts";
            final String tsFile2 = FileUtils.getVideoDir(this) + "/test1.ts";
            File tsFileObj = new File(tsFile);
            if (tsFileObj.exists()) {
                tsFileObj.delete();
            }

            File tsFile2Obj = new File(tsFile2);
            if (tsFile2Obj.exists()) {
                tsFile2Obj.delete();
            }

            // This case selects the TS muxer with -f mpegts and copies every stream with -c copy.
            // The 3 to 5 clip cases copy only video and let the .ts extension choose the muxer.
            String[] commands0 = new String[]{"-i", outputPaths.get(0), "-c", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "mpegts", tsFile};

            // The result keeps outputPath's base name with .mp4, so "/v/a_merge.mkv" becomes
            // "/v/a_merge.mp4". String.replace swaps every occurrence of the dotted extension in
            // the path.
            String vTypeStr = FileUtils.getExtension(this.outputPath);
            vTypeStr = "." + vTypeStr;
            outputPath = this.outputPath.replace(vTypeStr, "." + "mp4");

            final String[] commands2 = new String[]{"-i", outputPaths.get(1), "-c", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "mpegts", tsFile2};
            // concat: joins the TS files byte by byte, which the TS format allows. aac_adtstoasc
            // turns ADTS AAC audio into its MP4 form, and +faststart moves the MP4 index to the
            // front of the file.
            final String[] commands3 = new String[]{"-i", "concat:" + tsFile + "|" + tsFile2, "-vcodec", "copy", "-bsf:a", "aac_adtstoasc", "-movflags", "+faststart", outputPath};

            // Codes 8 and 9 mark the remux steps and -1 marks the join. Each step starts only
            // after the previous one succeeds, and the join's success opens the save screen.
            runFfmpegCommand(commands0, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpegCommand(commands2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpegCommand(commands3, -1, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    openSaveActivity();
                                }
                            });
                        }
                    });
                }
            });
        } else if (segmentCount == 3) {
            //create tsFiles
            final String tsFile = FileUtils.getVideoDir(this) + "/test.ts";
            // Same chain with a third clip; the files are test.ts, test1.ts and test2.ts.
            final String tsFile2 = FileUtils.getVideoDir(this) + "/test1.ts";
            final String tsFile3 = FileUtils.getVideoDir(this) + "/test2.ts";
            File tsFileObj = new File(tsFile);
            if (tsFileObj.exists()) {
                tsFileObj.delete();
            }

            File tsFile2Obj = new File(tsFile2);
            if (tsFile2Obj.exists()) {
                tsFile2Obj.delete();
            }

            File tsFile3Obj = new File(tsFile3);
            if (tsFile3Obj.exists()) {
                tsFile3Obj.delete();
            }
            //视频一
            final String[] commands0 = new String[]{"-i", outputPaths.get(0), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile};

            String vTypeStr = FileUtils.getExtension(this.outputPath);
            //拼接后缀
            vTypeStr = "." + vTypeStr;
            outputPath = this.outputPath.replace(vTypeStr, "." + "mp4");
            // 视频二
            final String[] commands2 = new String[]{"-i", outputPaths.get(1), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile2};
            // 视频三
            final String[] commands4 = new String[]{"-i", outputPaths.get(2), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile3};
            // 合并
            final String[] commands3 = new String[]{"-i", "concat:" + tsFile + "|" + tsFile2 + "|" + tsFile3, "-vcodec", "copy", "-bsf:a", "aac_adtstoasc", "-movflags", "+faststart", outputPath};

            // Order: clip 1 under code 8, clip 2 under 9, clip 3 under 11, then the join under -1.
            // A failure at any step ends the merge with a toast.
            runFfmpegCommand(commands0, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpegCommand(commands2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpegCommand(commands4, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    runFfmpegCommand(commands3, -1, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            openSaveActivity();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else if (segmentCount == 4) {
            //create tsFiles
            final String tsFile = FileUtils.getVideoDir(this) + "/test.ts";
            // Four-clip chain: codes 8, 9, 11 and 12, then the join under -1.
            final String tsFile2 = FileUtils.getVideoDir(this) + "/test1.ts";
            final String tsFile3 = FileUtils.getVideoDir(this) + "/test2.ts";
            final String tsFile4 = FileUtils.getVideoDir(this) + "/test3.ts";
            File tsFileObj = new File(tsFile);
            if (tsFileObj.exists()) {
                tsFileObj.delete();
            }

            File tsFile2Obj = new File(tsFile2);
            if (tsFile2Obj.exists()) {
                tsFile2Obj.delete();
            }

            File tsFile3Obj = new File(tsFile3);
            if (tsFile3Obj.exists()) {
                tsFile3Obj.delete();
            }

            File tsFile4Obj = new File(tsFile4);
            if (tsFile4Obj.exists()) {
                tsFile4Obj.delete();
            }

            final String[] commands0 = new String[]{"-i", outputPaths.get(0), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile};

            String vTypeStr = FileUtils.getExtension(this.outputPath);
            vTypeStr = "." + vTypeStr;
            outputPath = this.outputPath.replace(vTypeStr, "." + "mp4");

            final String[] commands2 = new String[]{"-i", outputPaths.get(1), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile2};

            final String[] commands4 = new String[]{"-i", outputPaths.get(2), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile3};

            final String[] commands5 = new String[]{"-i", outputPaths.get(3), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile4};

            final String[] commands3 = new String[]{"-i", "concat:" + tsFile + "|" + tsFile2 + "|" + tsFile3 + "|" + tsFile4, "-vcodec", "copy", "-bsf:a", "aac_adtstoasc", "-movflags", "+faststart", outputPath};

            runFfmpegCommand(commands0, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpegCommand(commands2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpegCommand(commands4, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    runFfmpegCommand(commands5, 12, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            runFfmpegCommand(commands3, -1, new MergeCallback() {
                                                @Override
                                                public void onComplete() {
                                                    openSaveActivity();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

        } else if (segmentCount == 5){
            //create tsFiles
            final String tsFile = FileUtils.getVideoDir(this) + "/test.ts";
            // Five-clip chain: codes 8, 9, 11, 12 and 13, then the join under -1. The fifth file
            // is test4.ts.
            final String tsFile2 = FileUtils.getVideoDir(this) + "/test1.ts";
            final String tsFile3 = FileUtils.getVideoDir(this) + "/test2.ts";
            final String tsFile4 = FileUtils.getVideoDir(this) + "/test3.ts";
            final String tsFile5 = FileUtils.getVideoDir(this) + "/test4.ts";
            File tsFileObj = new File(tsFile);
            if (tsFileObj.exists()) {
                tsFileObj.delete();
            }

            File tsFile2Obj = new File(tsFile2);
            if (tsFile2Obj.exists()) {
                tsFile2Obj.delete();
            }

            File tsFile3Obj = new File(tsFile3);
            if (tsFile3Obj.exists()) {
                tsFile3Obj.delete();
            }

            File tsFile4Obj = new File(tsFile4);
            if (tsFile4Obj.exists()) {
                tsFile4Obj.delete();
            }

            File tsFile5Obj = new File(tsFile5);
            if (tsFile5Obj.exists()){
                tsFile5Obj.delete();
            }

            final String[] commands0 = new String[]{"-i", outputPaths.get(0), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile};

            String vTypeStr = FileUtils.getExtension(this.outputPath);
            vTypeStr = "." + vTypeStr;
            outputPath = this.outputPath.replace(vTypeStr, "." + "mp4");

            final String[] commands2 = new String[]{"-i", outputPaths.get(1), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile2};

            final String[] commands4 = new String[]{"-i", outputPaths.get(2), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile3};

            final String[] commands5 = new String[]{"-i", outputPaths.get(3), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile4};

            final String[] commands6 = new String[]{"-i", outputPaths.get(4), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", tsFile5};

            final String[] commands3 = new String[]{"-i", "concat:" + tsFile + "|" + tsFile2 + "|" + tsFile3 + "|" + tsFile4 + "|" +tsFile5, "-vcodec", "copy", "-bsf:a", "aac_adtstoasc", "-movflags", "+faststart", outputPath};

            runFfmpegCommand(commands0, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpegCommand(commands2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpegCommand(commands4, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    runFfmpegCommand(commands5, 12, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            runFfmpegCommand(commands6, 13, new MergeCallback() {
                                                @Override
                                                public void onComplete() {
                                                    runFfmpegCommand(commands3, -1, new MergeCallback() {
                                                        @Override
                                                        public void onComplete() {
                                                            openSaveActivity();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }

    }

    /**
     * Continuation run from runFfmpegCommand's onSuccess. Each merge nests these so that every
     * command starts only after the one before it has succeeded.
     */
    public interface MergeCallback {
        void onComplete();
    }


    /*--------------------*/
    //初始化视频列表数据
    private void initVideoList() {
        // Reads the clips chosen earlier and starts the first clip's preview once its length is
        // known. It then wires the list: taps preview a clip, range drags update the preview, long
        // presses start a drag, and the add item reopens the picker. A null extra shows a toast
        // and finishes the screen.
        selectedVideos = getIntent().getParcelableArrayListExtra("selectVideos");
        if (selectedVideos == null) {
            Toast.makeText(this, getString(R.string.no_video_and_failed), Toast.LENGTH_LONG).show();
            finish();
        } else {
            //初始化 预览视频
            if (videoTrimmer != null && selectedVideos.size() > 0) {
                //开启新的线程 获取第一个视频的播放时长
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override

                    public void run() {
                        final long duration;
                        String path = "file://" + selectedVideos.get(0).getPath();
                        Media media = new Media(libVlc, Uri.parse(path));
                        media.parse();
                        duration = media.getDuration();
                        media.release();
                        //回到主线程设置裁剪参数

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The first preview covers the whole first clip, from 0 to its
                                // full duration.
                                setTrimRange(selectedVideos.get(0).getPath(), 0, duration);
                            }
                        });
                    }
                });
                executor.shutdown();

            }

            adapter = new VideoMergeAdapter(this, selectedVideos);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.setListener(new VideoMergeAdapter.OnMergeActionListener() {
                @Override
                public void onClipSelected(ArrayList<MediaFolder.MediaItem> selectedVideos, final String path, long startMs, long endMs, boolean addLayoutClicked) {
                    // The adapter reports either a tap on its add item or a clip selection. For
                    // the add item, the current paths go to the picker together with type 2, the
                    // video load type and a size limit, and this screen finishes right after
                    // starting the picker.
                    if (addLayoutClicked) {

                        for (MediaFolder.MediaItem item : selectedVideos) {
                            selectedPaths.add(item.getPath());
                        }

                        Intent intent = new Intent(VideoMergeActivity.this, PhotoSelectorActivity.class);

                        intent.putStringArrayListExtra("selectedPaths", selectedPaths);
                        intent.putExtra("type", 2);
                        intent.putExtra("loadType", MediaFolder.MediaType.VEDIO.toString());
                        intent.putExtra("sizeLimit", 1048576);
                        CommonUtils.startActivityMaybeForResult(VideoMergeActivity.this, intent, 1004);
                        finish();
                    } else {
                        // A selection with an empty path is ignored; otherwise the preview shows
                        // that clip's range.
                        if (!TextUtils.isEmpty(path)) {
                                //剪辑的视频
                            setTrimRange(path, startMs, endMs);
                            Toast.makeText(VideoMergeActivity.this, "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }


                @Override
                public void onSeekStart2(RangeSeekBarView rangeSeekBarView, int whichThumb, float value) {
                    // While a range thumb moves, the first frame is hidden and the shared
                    // BackgroundMusic.musicMuted flag is set.
                    videoTrimmer.hideFirstFrame();
                    BackgroundMusic.musicMuted = true;
                    Log.d("jdoe","onSeekStart: ======");
                }

                @Override
                public void onSeekStop2(RangeSeekBarView rangeSeekBarView, int whichThumb, float value, String path, long startMs, long endMs) {
                    // When the drag ends, the preview is reloaded with the new range and played;
                    // the mute flag stays set.
                    setTrimRange(path, startMs, endMs);
                    videoTrimmer.play();
                    BackgroundMusic.musicMuted = true;
                    Log.d("jdoe","onSeekStop: ======");
                }

                @Override
                public void onSeek2(RangeSeekBarView rangeSeekBarView, int whichThumb, float value) {
                    // Each thumb move is forwarded to the trimmer as it happens.
                    videoTrimmer.onRangeSeekChanged(whichThumb, value);
                }
            });

            // The drag helper works on the adapter, and drags start only from the long press
            // below. The merge later reads whatever order getItems returns.
            final ItemDragCallback callback = new ItemDragCallback(adapter);
            final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView) {
                @Override
                public void onItemLongClick(VideoMergeAdapter.ClipViewHolder viewHolder) {
                    super.onItemLongClick(viewHolder);
                    touchHelper.startDrag(viewHolder);
                }

                @Override
                public void onItemClick(VideoMergeAdapter.ClipViewHolder viewHolder) {
                    super.onItemClick(viewHolder);
                    // Nothing happens without an adapter or items, or when the holder's position
                    // is past the end of the list. Otherwise the tapped clip's own range is
                    // previewed.
                    if (adapter == null)return;
                    ArrayList<MediaFolder.MediaItem> items = adapter.getItems();
                    if (items == null) return;
                    if (viewHolder.getAdapterPosition()<items.size()) {
                        String path = items.get(viewHolder.getAdapterPosition()).getPath();
                        long startMs = items.get(viewHolder.getAdapterPosition()).getStartMs();
                        long endMs = items.get(viewHolder.getAdapterPosition()).getEndMs();
                        setTrimRange(path, startMs, endMs);
                    }

                }

            });
        }
    }

    /**
     * Finds the trimmer, hides its trim controls and information, finds the list view, and creates
     * the LibVLC instance with the "-vvv" verbose logging option. It must run before
     * initVideoList.
     */
    private void initViews() {
        videoTrimmer = (K4LVideoTrimmer_1) findViewById(R.id.videomerge_timeLine);
        videoTrimmer.setOnK4LVideoListener(this);
        videoTrimmer.setVideoTrimerViewVisibility(false);
        videoTrimmer.setVideoInformationVisibility(false);
        recyclerView = (RecyclerView) findViewById(R.id.merge_RecydlerView);
        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv");
        libVlc = new LibVLC(this, options);
    }

    /*--------------*/
    //加载ffmpeg

    private void loadFfmpeg() {

        // Takes the shared FFmpeg instance once, then asks it to load its binary; success and
        // failure are only logged. FFmpegNotSupportedException, thrown when the device cannot run
        // the binary, is caught without action, as is any other exception.
        try {
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Log.d(TAG, "ffmpeg: correct fail");
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }
            });

        } catch (FFmpegNotSupportedException e) {
            // handle if you want
        } catch (Exception e) {
            Log.d(TAG, "EXception no controlada : " + e);
        }

    }

    /*-----------*/
    //合成完成进入保存页面
    private void openSaveActivity() {
        // Final step of every merge. It clears the cache directory, which removes the cut merge_i
        // files stored there, then scans the output file. Only when the scan finishes is the
        // dialog closed and the save screen started, with the path under "selectedVideo" and type
        // 2; this screen then finishes.
        if (progressDialog != null) {
            progressDialog.setContent(getString(R.string.msg_save_wait));
        }
        FileUtils.deleteRecursively(getExternalCacheDir());
        //扫描生成的文件
        new FileScanner(this, outputPath, new FileScanner.ScanCallback() {
            @Override
            public void onScanFinished() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent(VideoMergeActivity.this, SaveActionsActivity.class);  //保存页面
                intent.putExtra("selectedVideo", outputPath);
                intent.putExtra("type", 2);
                CommonUtils.startActivityMaybeForResult(VideoMergeActivity.this, intent, 1004);
                finish();
            }
        });
    }

    /**
     * Runs one merge from scratch; mergeVideoAction must set videoItems and outputPath first. It
     * resets the counters, clears old cut files, pauses the preview and shows a non-cancelable
     * dialog. It then plans one cut path per clip, probes each source's audio and starts the trim
     * chain at clip 0.
     */
    @SuppressLint("NewApi")
    // 开始视频的合成
    public void startMerge() {
        // start merge 1 step
        currentStep = 1;
        totalDuration = 0;
        //删除缓存文件
        FileUtils.deleteRecursively(getExternalCacheDir());
        videoTrimmer.pauseAfterSeek();
        //需要进行的步骤   视频数量加一
        totalSteps = videoItems.size() + 1;
        //进度条弹窗初始化
        progressDialog = new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .title(getString(R.string.merge_videos))
                .content(getString(R.string.preparing))
                .progress(false, 0, true)
                .progressNumberFormat("%1d/%2d")
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .backgroundColor(Color.WHITE)
                .titleColor(Color.BLACK)
                .contentColor(Color.GRAY)
                .positiveColor(Color.BLACK)
                .negativeColor(Color.BLACK)
                .show();
        progressDialog.setMaxProgress(100);//目标值
        // Not cancelable, so the user cannot close the dialog while a command chain is still
        // running.
        progressDialog.setCancelable(false);


        outputPaths.clear();  //已裁剪的视频path列表
        List<Boolean> isSupportedVideos = new ArrayList<>();
        for (int i = 0; i < videoItems.size(); i++) {
            String srcPath = videoItems.get(i).getPath();
            String vType = "." + FileUtils.getExtension(srcPath);
            // Cut files go to the external cache as merge_i with the source's extension, for
            // example ".../merge_0.mp4". When that cache is unavailable they go to the video
            // directory instead. There an old file of the same name is deleted first, because only
            // the cache was cleared above.
            if (this.getExternalCacheDir() != null) {
                String outPath = this.getExternalCacheDir().getAbsolutePath() + "/merge_" + i + vType;
                outputPaths.add(outPath);
            } else {
                String outPath = FileUtils.getVideoDir(this).getAbsolutePath() + "/merge_" + i + vType;
                File outPathObj = new File(outPath);
                if (outPathObj.exists()) {
                    outPathObj.delete();
                }
                outputPaths.add(outPath);
            }

            // Each source is probed before cutting, so the list index matches the clip index that
            // trimClip reads.
            isSupportedVideos.add(isSupportedVideo(srcPath));  //判断是不是audio/3gpp格式
        }

        // crop videos, one after another, because the ffmpeg wrapper refuses a second command
        // while one is running
        trimClip(0, isSupportedVideos);
    }

    /**
     * Cuts the clip at index, and its callback starts the next clip or, after the last one,
     * decideMergeMode. The clip index doubles as the step code, so runFfmpegCommand shows this
     * clip's own progress.
     */
    private void trimClip(final int index, final List<Boolean> isSupportedVideos) {
        final boolean isSupported = isSupportedVideos.get(index);  //音频流能否直接复制
        final MergeCallback next = new MergeCallback() {
            @Override
            public void onComplete() {
                if (index + 1 < videoItems.size()) {
                    trimClip(index + 1, isSupportedVideos);
                } else {
                    decideMergeMode();
                }
            }
        };

        String path = videoItems.get(index).getPath();
        String type = FileUtils.getExtension(path);
        // vob, rmvb and mov sources are re-encoded to H.264 at 560k in an MP4 container. With -ss
        // after -i, ffmpeg decodes up to the start point, so the cut is frame-exact rather than
        // keyframe-aligned. The output extension becomes mp4, so ".../merge_1.mov" becomes
        // ".../merge_1.mp4".
        if (type.contains("vob") || type.contains("rmvb") || type.contains("mov")) {
            final String[] commands = new String[]{
                    "-i", path,
                    "-c:v", "libx264",
                    "-preset", "ultrafast",
                    "-b", "560k",
                    "-ss", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(videoItems.get(index).getStartMs()),
                    "-t", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(videoItems.get(index).getEndMs() - videoItems.get(index).getStartMs()),
                    "-f", "mp4", outputPaths.get(index).replace(type, "mp4")
            };

            // The planned path is updated too, so decideMergeMode and the merges read the mp4 file
            // that was actually written.
            outputPaths.set(index, outputPaths.get(index).replace(type, "mp4"));
            runFfmpegCommand(commands, index, next);
        } else {
            // "-ss" before "-i" seeks the input, and with stream copy the cut lands on a
            // keyframe. The times keep their milliseconds. For example, a start of 2500 ms
            // becomes "00:00:02.500".
            final String[] commands = new String[]{
                    "-ss", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(videoItems.get(index).getStartMs()),
                    "-i", path,
                    "-t", life.knowledge4.videotrimmer.utils.TimeFormat.formatFfmpegTime(videoItems.get(index).getEndMs() - videoItems.get(index).getStartMs()),
                    "-vcodec", "copy",
                    "-acodec", isSupported ? "copy" : "aac",
                    outputPaths.get(index)
            };
            // Video is always copied. Audio is copied unless the probe found an audio/3gpp track,
            // in which case it is re-encoded to AAC.
            runFfmpegCommand(commands, index, next);
        }
    }

    /*------------- 缩放并填充到 720x720 后重新编码合并 --------------------*/
    public void mergeWithScaling(int step) {
        // For each cut clip, computes a scale size that keeps the aspect ratio and fits a 720x720
        // square, plus the offset that centres it. It re-encodes each clip, scaled and padded with
        // black, to testN.mp4, then joins them with the concat filter, re-encoding video and
        // audio. Every input must have an audio stream, because the filter graph names [i:a:0] for
        // each input. Only 2 to 5 clips are handled, and steps grow by one per clip plus the join.
        totalSteps = totalSteps + step + 1;
        Log.e(TAG, "mergeVideos -- noSameMerge ");

        List<VideoModel> models = new ArrayList<>();
        int size = outputPaths.size();
        for (int i = 0; i < size; i++) {
            VideoModel model = new VideoModel();
            int[] video_size = VideoSizeUtils.getVideoSize(outputPaths.get(i), true);

            float width = 720f, height = 720f;
            // A zero from VideoSizeUtils counts as 720, so an unreadable size is treated as a
            // 720x720 square with no padding.
            if (video_size[0] != 0) {
                width = (float) video_size[0];
            }
            if (video_size[1] != 0) {
                height = (float) video_size[1];
            }

            // Landscape clips fill the width and are padded top and bottom. For example, 1920x1080
            // gives a height of 1080 / (1920 / 720) = 405 and a top pad of (720 - 405) / 2 = 157
            // after truncation.
            if (width > height) { //横着的视频
                if (width > 720f) {
                    model.setActualWidth(720);
                    float scaleHeight = height / (width / 720f);
                    model.setActualHeight((int)scaleHeight);
                    model.setPadLeft(0);
                    model.setPadTop((int) ((720f - scaleHeight) / 2));
                    models.add(model);
                } else {
                    // A landscape clip 720 wide or less is scaled up to a width of 720 by the same
                    // ratio: 640x360 gives 720 / 640 * 360 = 405 and the same top pad of 157.
                    model.setActualWidth(720);
                    float scaleHeight = (720f / (width) * height);
                    model.setActualHeight((int) scaleHeight);
                    model.setPadLeft(0);
                    model.setPadTop((int) ((720f - scaleHeight) / 2));
                    models.add(model);
                }
            } else { // 竖着的视频
                // Portrait and square clips fill the height and are padded left and right. For
                // example, 1080x1920 gives a width of 405 and a left pad of 157, while a 720x720
                // clip needs no pad.
                if (height > 720f) {
                    float scaleWidth = width / (height / 720f);
                    model.setActualWidth((int)scaleWidth);
                    model.setActualHeight(720);
                    model.setPadLeft((int) ((720f - scaleWidth) / 2));
                    model.setPadTop(0);
                    models.add(model);
                } else {
                    // Smaller portrait clips use the same ratio: 480x640 gives 480 * (720 / 640) =
                    // 540 and a left pad of 90.
                    float scaleWidth = (width * (720f / height));
                    model.setActualWidth((int)scaleWidth);
                    model.setActualHeight(720);
                    model.setPadLeft((int) ((720f - scaleWidth) / 2));
                    model.setPadTop(0);
                    models.add(model);
                }
            }
        }

        // Codes 8 and 9 re-encode the two clips into test1.mp4 and test2.mp4, with -y letting
        // ffmpeg overwrite old files, and then -1 joins them.
        if (size == 2) {
            Log.e(TAG, "noSameMerge(boolean full)  2");
            final String tsFile = FileUtils.getVideoDir(this) + "/test1.mp4";
            final String tsFile2 = FileUtils.getVideoDir(this) + "/test2.mp4";
            VideoModel model = models.get(0), model2 = models.get(1);

            // The result takes the ".mp4" extension in place of the first clip's own.
            outputPath = FileUtils.removeExtension(outputPath) + ".mp4";

            // scale resizes the clip to the computed size, then pad places it on a black 720x720
            // canvas at the computed offset. This gives every clip the same frame size, which the
            // concat filter needs.
            final String[] commands0 = new String[]{"-i", outputPaths.get(0), "-vf",
                    "scale=" + model.getActualWidth() + ":" + model.getActualHeight() + ","
                            + "pad=720:720:" + model.getPadLeft() + ":" + model.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile};
            final String[] commands2 = new String[]{"-i", outputPaths.get(1), "-vf",
                    "scale=" + model2.getActualWidth() + ":" + model2.getActualHeight() + ","
                            + "pad=720:720:" + model2.getPadLeft() + ":" + model2.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile2};
            // The concat filter takes the video and then the audio of each input in order: n=2
            // segments, with one video output and one audio output labelled [outv] and [outa],
            // both mapped into the result.
            final String[] commands3 = new String[]{"-i", tsFile, "-i", tsFile2,
                    "-filter_complex",
                    "[0:v:0][0:a:0][1:v:0][1:a:0]concat=n=2:v=1:a=1[outv][outa]", "-map", "[outv]",
                    "-map", "[outa]",
                    "-y", "-preset", "superfast", outputPath};

            runFfmpegCommand(commands0, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpegCommand(commands2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {

                            runFfmpegCommand(commands3, -1, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    openSaveActivity();
                                }
                            });
                        }
                    });
                }
            });
        } else if (size == 3) {
            // Three clips: codes 8, 9 and 11, then the join with n=3.
            Log.e(TAG, "noSameMerge(boolean full)  3");
            final String tsFile = FileUtils.getVideoDir(this) + "/test1.mp4";
            final String tsFile2 = FileUtils.getVideoDir(this) + "/test2.mp4";
            final String tsFile3 = FileUtils.getVideoDir(this) + "/test3.mp4";
            VideoModel model = models.get(0), model2 = models.get(1), model3 = models.get(2);

            outputPath = FileUtils.removeExtension(outputPath) + ".mp4";

            final String[] commands0 = new String[]{"-i", outputPaths.get(0), "-vf",
                    "scale=" + model.getActualWidth() + ":" + model.getActualHeight() + ","
                            + "pad=720:720:" + model.getPadLeft() + ":" + model.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile};
            final String[] commands2 = new String[]{"-i", outputPaths.get(1), "-vf",
                    "scale=" + model2.getActualWidth() + ":" + model2.getActualHeight() + ","
                            + "pad=720:720:" + model2.getPadLeft() + ":" + model2.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile2};
            final String[] commands4 = new String[]{"-i", outputPaths.get(2), "-vf",
                    "scale=" + model3.getActualWidth() + ":" + model3.getActualHeight() + ","
                            + "pad=720:720:" + model3.getPadLeft() + ":" + model3.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile3};
            final String[] commands3 = new String[]{"-i", tsFile, "-i", tsFile2, "-i", tsFile3,
                    "-filter_complex",
                    "[0:v:0][0:a:0][1:v:0][1:a:0][2:v:0][2:a:0]concat=n=3:v=1:a=1[outv][outa]", "-map", "[outv]",
                    "-map", "[outa]",
                    "-y", "-preset", "superfast", outputPath};
            runFfmpegCommand(commands0, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpegCommand(commands2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpegCommand(commands4, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    runFfmpegCommand(commands3, -1, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            openSaveActivity();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else if (size == 4) {
            // Four clips: codes 8, 9, 11 and 12, then the join with n=4.
            Log.e(TAG, "noSameMerge(boolean full)  4");
            final String tsFile = FileUtils.getVideoDir(this) + "/test1.mp4";
            final String tsFile2 = FileUtils.getVideoDir(this) + "/test2.mp4";
            final String tsFile3 = FileUtils.getVideoDir(this) + "/test3.mp4";
            final String tsFile4 = FileUtils.getVideoDir(this) + "/test4.mp4";

            VideoModel model = models.get(0), model2 = models.get(1), model3 = models.get(2), model4 = models.get(3);

            outputPath = FileUtils.removeExtension(outputPath) + ".mp4";

            final String[] commands0 = new String[]{"-i", outputPaths.get(0), "-vf",
                    "scale=" + model.getActualWidth() + ":" + model.getActualHeight() + ","
                            + "pad=720:720:" + model.getPadLeft() + ":" + model.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile};
            final String[] commands2 = new String[]{"-i", outputPaths.get(1), "-vf",
                    "scale=" + model2.getActualWidth() + ":" + model2.getActualHeight() + ","
                            + "pad=720:720:" + model2.getPadLeft() + ":" + model2.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile2};
            final String[] commands4 = new String[]{"-i", outputPaths.get(2), "-vf",
                    "scale=" + model3.getActualWidth() + ":" + model3.getActualHeight() + ","
                            + "pad=720:720:" + model3.getPadLeft() + ":" + model3.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile3};
            final String[] commands5 = new String[]{"-i", outputPaths.get(3), "-vf",
                    "scale=" + model4.getActualWidth() + ":" + model4.getActualHeight() + ","
                            + "pad=720:720:" + model4.getPadLeft() + ":" + model4.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile4};

            final String[] commands3 = new String[]{"-i", tsFile, "-i", tsFile2, "-i", tsFile3, "-i", tsFile4,
                    "-filter_complex",
                    "[0:v:0][0:a:0][1:v:0][1:a:0][2:v:0][2:a:0][3:v:0][3:a:0]concat=n=4:v=1:a=1[outv][outa]",
                    "-map", "[outv]",
                    "-map", "[outa]",
                    "-y", "-preset", "superfast", outputPath};
            runFfmpegCommand(commands0, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpegCommand(commands2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpegCommand(commands4, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    runFfmpegCommand(commands5, 12, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            runFfmpegCommand(commands3, -1, new MergeCallback() {
                                                @Override
                                                public void onComplete() {
                                                    openSaveActivity();
                                                }
                                            });

                                        }
                                    });

                                }
                            });
                        }
                    });
                }
            });
        } else if (size == 5) {
            // Five clips: codes 8, 9, 11, 12 and 13, then the join with n=5.
            Log.e(TAG, "noSameMerge(boolean full)  5");
            final String tsFile = FileUtils.getVideoDir(this) + "/test1.mp4";
            final String tsFile2 = FileUtils.getVideoDir(this) + "/test2.mp4";
            final String tsFile3 = FileUtils.getVideoDir(this) + "/test3.mp4";
            final String tsFile4 = FileUtils.getVideoDir(this) + "/test4.mp4";
            final String tsFile5 = FileUtils.getVideoDir(this) + "/test5.mp4";

            VideoModel model = models.get(0), model2 = models.get(1), model3 = models.get(2), model4 = models.get(3), model5 = models.get(4);

            outputPath = FileUtils.removeExtension(outputPath) + ".mp4";

            final String[] commands0 = new String[]{"-i", outputPaths.get(0), "-vf",
                    "scale=" + model.getActualWidth() + ":" + model.getActualHeight() + ","
                            + "pad=720:720:" + model.getPadLeft() + ":" + model.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile};
            final String[] commands2 = new String[]{"-i", outputPaths.get(1), "-vf",
                    "scale=" + model2.getActualWidth() + ":" + model2.getActualHeight() + ","
                            + "pad=720:720:" + model2.getPadLeft() + ":" + model2.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile2};
            final String[] commands4 = new String[]{"-i", outputPaths.get(2), "-vf",
                    "scale=" + model3.getActualWidth() + ":" + model3.getActualHeight() + ","
                            + "pad=720:720:" + model3.getPadLeft() + ":" + model3.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile3};
            final String[] commands5 = new String[]{"-i", outputPaths.get(3), "-vf",
                    "scale=" + model4.getActualWidth() + ":" + model4.getActualHeight() + ","
                            + "pad=720:720:" + model4.getPadLeft() + ":" + model4.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile4};
            final String[] commands6 = new String[]{"-i", outputPaths.get(4), "-vf",
                    "scale=" + model5.getActualWidth() + ":" + model5.getActualHeight() + ","
                            + "pad=720:720:" + model5.getPadLeft() + ":" + model5.getPadTop() + ":" + "Black",
                    "-y", "-preset", "superfast",
                    tsFile5};

            final String[] commands3 = new String[]{"-i", tsFile, "-i", tsFile2, "-i", tsFile3, "-i", tsFile4, "-i", tsFile5,
                    "-filter_complex",
                    "[0:v:0][0:a:0][1:v:0][1:a:0][2:v:0][2:a:0][3:v:0][3:a:0][4:v:0][4:a:0]concat=n=5:v=1:a=1[outv][outa]",
                    "-map", "[outv]",
                    "-map", "[outa]",
                    "-y", "-preset", "superfast", outputPath};
            runFfmpegCommand(commands0, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpegCommand(commands2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpegCommand(commands4, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    runFfmpegCommand(commands5, 12, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            runFfmpegCommand(commands6, 13, new MergeCallback() {
                                                @Override
                                                public void onComplete() {
                                                    runFfmpegCommand(commands3, -1, new MergeCallback() {
                                                        @Override
                                                        public void onComplete() {
                                                            openSaveActivity();
                                                        }
                                                    });

                                                }
                                            });

                                        }
                                    });

                                }
                            });
                        }
                    });
                }
            });
        }

    }

/*----------------------*/
/*
合并分三种情况
1、两个格式 尺寸一样大小
2、两个格式一样，尺寸不同
3、两个格式不同，尺寸可能相同或者不同
 */

    public void decideMergeMode() {
        // Runs once, after the last trim succeeds. It raises the step counter, adds up
        // totalDuration, and collects the distinct width/height ratios and extensions of the cut
        // files. One ratio and one extension selects the stream-copy concat list, one extension
        // alone selects the TS remux, and anything else selects the scale-and-pad re-encode. For
        // example, 1920x1080 and 1280x720 both give 16/9 as a float, so they count as one shape
        // despite their different sizes.
        currentStep++;
        Set<Float> videoShape = new HashSet<>();
        Set<String> videoFormat = new HashSet<>();

        int size = outputPaths.size();
        for (int i = 0; i < size; i++) {
            // totalDuration adds up the trimmed lengths in milliseconds; startMerge resets it.
            totalDuration += videoItems.get(i).getEndMs() - videoItems.get(i).getStartMs();
            int[] video_size = VideoSizeUtils.getVideoSize(outputPaths.get(i), true);

            // A zero size counts as 720, as in mergeWithScaling, so such a clip has a ratio of 1.
            float width = 720, height = 720;

            if (video_size[0] != 0) {
                width = video_size[0];
            }
            if (video_size[1] != 0) {
                height = video_size[1];
            }

            // The format is the cut clip's container, e.g. mp4 or mkv.
            String format = FileUtils.getExtension(outputPaths.get(i));

            float shape = width / height;
            videoShape.add(shape); // 尺寸
            videoFormat.add(format); // 格式
        }

        if (videoShape.size() == 1) {  // 看视频尺寸是不是一样
            sameAspectRatio = true;
        }

        if (videoFormat.size() == 1) { //看视频格式时候一样
            sameFormat = true;
        }


        if (sameFormat && sameAspectRatio) { // 格式和尺寸都一样
            mergeSameFormat();
            // for example 1.mp4 and other 1.mp4, 1.mkv and other 1.mkv
        } else if (sameFormat) { // 格式一样 尺寸不一样
            //for example  同等格式
            mergeTsSegments(outputPaths.size());
        } else { // 格式不一样
            //for example 1.mp4 and 2.mkv, 1.mp4 and 2.avi
            mergeWithScaling(outputPaths.size());
        }
    }
    //尺寸格式都一样的合并
    public void mergeSameFormat() {
        // Writes the cut paths into a list file under files/EpVideos and runs ffmpeg's concat
        // demuxer on it. -safe 0 lets the list hold absolute paths, and -y overwrites outputPath.
        // It runs as code 6, so a failure keeps the dialog open and retries with mergeWithScaling
        // over the same cut files.
        String textFilePath = getFilesDir().getAbsolutePath() + "/EpVideos/";
        // This local list holds a copy of the field's paths, in clip order, before they are
        // written.
        List<String> outputPaths = new ArrayList<>();
        for (int i = 0; i < this.outputPaths.size(); i++) {
            outputPaths.add(this.outputPaths.get(i));
        }

        ConcatFileWriter.writeConcatFile(outputPaths, textFilePath, "ffmpeg_concat.txt");
        // Both streams are copied without re-encoding, which needs the clips to share codecs and
        // stream parameters.
        String[] commands = new String[]{"-y", "-f", "concat", "-safe", "0", "-i", textFilePath + "ffmpeg_concat.txt", "-vcodec", "copy", "-acodec", "copy", outputPath};

        Log.e(TAG, "mergeVideos -- SameMerge 1");
        runFfmpegCommand(commands, 6, new MergeCallback() {
            @Override
            public void onComplete() {
                Log.e(TAG, "mergeVideos -- SameMerge 2");
                openSaveActivity();
            }
        });

    }

    // 点击合成视频
    public void mergeVideoAction(View view) {
        // Click handler for the merge button. It takes the adapter's current list and needs at
        // least two clips and an existing first source file. It names the output in the video
        // directory after the first clip's title, with "_merge" and that clip's extension, and
        // then starts the merge.
        Log.d(TAG, "onselect: merge_begin");
        videoItems = adapter.getItems();
        if (videoItems.size() < 2) {
            Toast.makeText(this, getString(R.string.msg_add_two_videos), Toast.LENGTH_SHORT).show();
        } else {
            String vType = "." + FileUtils.getExtension(videoItems.get(0).getPath());
            if (!FileUtils.fileExists(videoItems.get(0).getPath())) { // 原文件不存在
                Toast.makeText(this, getString(R.string.no_video_file), Toast.LENGTH_SHORT).show();
                return;
            }
            outputPath = FileUtils.getVideoDir(this) + "/" + videoItems.get(0).getTitle() + "_merge" + vType;
            // Base name without extension, used to build the numbered candidates below.
            String outputPathNoExt = FileUtils.getFileBaseNameOrNull(outputPath);
            // Picks the first free numbered name. For example, when "a_merge.mp4" exists and
            // "a_merge(1).mp4" also exists, the result is "a_merge(2).mp4". The name must also be
            // free as ".mp4", which the ts and scaling merges write in place of the first clip's
            // extension.
            if (FileUtils.hasFile(outputPath) || FileUtils.hasFile(FileUtils.removeExtension(outputPath) + ".mp4")) {
                int j = 1;
                String nameTemp;
                while (true) {
                    nameTemp = outputPathNoExt + "(" + j + ")";
                    if (FileUtils.hasFile(FileUtils.getVideoDir(this).getAbsolutePath() + "/" + nameTemp + vType)
                            || FileUtils.hasFile(FileUtils.getVideoDir(this).getAbsolutePath() + "/" + nameTemp + ".mp4")) {
                        j++;
                    } else {
                        break;
                    }
                }
                // The numbered name keeps the first clip's extension, like the unnumbered one.
                outputPath = FileUtils.getVideoDir(this).getAbsolutePath() + "/" + nameTemp + vType;
            }

            startMerge();
        }
    }
    //返回监听
    public void mergeVideoBack(View view) {
        // The back button just closes the screen.
        finish();
    }

    @Override
    public void onVideoPrepared() {
    }

    // 延迟重置预览
    @Override
    protected void onStart() {
        // The trimmer is rebound two seconds after each start; onStop cancels the pending reset if
        // the screen stops before then.
        super.onStart();
        if (videoTrimmer != null) {
            handler.postDelayed(resetTrimmerRunnable,2000);

        }
    }

    // 停止播放
    @Override
    protected void onStop() {
        // Stops and frees the player, detaches the trimmer and drops any pending reset, which
        // onStart posts again.
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoTrimmer != null) {
            videoTrimmer.detach();
        }
        handler.removeCallbacks(resetTrimmerRunnable);
    }

    @Override
    protected void onDestroy() {
        // Frees the trimmer and the LibVLC instance created in initViews.
        super.onDestroy();

        if (videoTrimmer != null) {
            videoTrimmer.release();
        }
        if (libVlc!=null) {
            libVlc.release();
        }
    }
}
