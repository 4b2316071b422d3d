/*
 * Produces a new version of a chosen video with bundled music, a local music track, no audio, or
 * its own sound, by chaining FFmpeg commands. On start it reads the video path from the intent and
 * measures the video with LibVLC. It also picks a free output name, loads the FFmpeg binary, and
 * copies the bundled tones to the public music folder on a worker thread before it fills the list.
 * List clicks, library results and the trimmer's edit callback set shared fields: musicType,
 * hasMusic, isPresetMusic, musicPath, musicDuration, startPosition and endPosition. The add action
 * then runs processVideo, where each FFmpeg step starts the next from its onDone. The last
 * successful run calls openSaveActions, which scans the file and opens the save screen.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.activity.MusicLibraryActivity;
import com.garteto.videocropped.activity.model.MusicItem;
import com.garteto.videocropped.adapter.CutMusicAdapter;
import com.garteto.videocropped.constans.BackgroundMusic;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.FileScanner;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.LogUtils;
import com.garteto.videocropped.utils.SharedPrefUtils;
import com.garteto.videocropped.video_selector.MediaSelection;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import life.knowledge4.videotrimmer.K4LVideoTrimmer_1;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

/**
 * Acts as its own trimmer and trim-result listener; most of those listener methods are empty, and
 * only onVideoEditFinished feeds state into the processing chain.
 */
public class VideoMusicActivity extends AppCompatActivity implements View
        .OnClickListener, OnK4LVideoListener, OnTrimVideoListener {

    private final static String TAG = VideoMusicActivity.class.getCanonicalName();
    // 视频文件地址
    private String videoPath = "";
    /**
     * Path of the selected music; a bundled tone's path under musicDir from localMusicList, or the
     * path returned by the music library screen.
     */
    private String musicPath = "";
    /**
     * Cache-dir file written by the first step of cutMusicAndMerge, the video cut to the chosen
     * span; the no-music branch of processVideo points it at a DCIM path instead.
     */
    private String musicTrimmedPath = "";
    /**
     * Cache-dir file holding the cut video with its audio stream dropped (-an), which the final
     * merge takes as its video input.
     */
    private String noMusicPath = "";
    /**
     * Target of buildConcatMusic, the music joined with itself enough times to outlast the chosen
     * span.
     */
    private String totalMusicPath = "";
    /**
     * Target of the MP3 transcode step; an empty string means no transcode is needed, and
     * startProcessing resets it to empty before each processVideo run.
     */
    private String dicMusicPath = "";
    /**
     * The music cut from second 0 to the span length, used as the audio input of the final merge.
     */
    private String clipMusicPath = "";
    /**
     * Filled on the loadRingMusic worker thread in ringRawIds order, so list position p reads
     * entry p - 3; the list adapter is only set up after it is filled.
     */
    private ArrayList<MediaSelection> localMusicList = new ArrayList<>();
    private String musicName = "";
    /**
     * True after a tone or a library track is chosen, false after "no music"; runFfmpeg's success
     * handler uses it to decide between saving and chaining.
     */
    private boolean hasMusic = false;
    /**
     * Holds the clicked list position of the bundled tone.
     */
    private int musicIndex = 0;
    /**
     * Trim start in milliseconds, set by onVideoEditFinished; commands divide it by 1000, so it is
     * cut to whole seconds.
     */
    private long startPosition = 0;
    /**
     * Trim end in milliseconds; -1 means unset, and startProcessing then uses the trimmer's full
     * video duration.
     */
    private long endPosition = -1;
    /**
     * Length of the chosen music in milliseconds; 0 means unknown and makes processVideo skip the
     * concatenation branch.
     */
    private long musicDuration = 0;
    private String fileSeparator = File.separator;
    /**
     * Each processing entry point builds a new dialog into this field, and the FFmpeg handlers
     * update or dismiss whichever one it holds.
     */
    private MaterialDialog progressDialog = null;
    /**
     * Not assigned in this class.
     */
    private MaterialDialog secondaryDialog = null;

    private K4LVideoTrimmer_1 videoTrimmer;
    private RecyclerView musicRecycler;
    private RelativeLayout musicItemLayout;

    private ArrayList<MusicItem> musicItems;
    private LinearLayoutManager layoutManager;
    private CutMusicAdapter musicAdapter;
    private MediaPlayer mediaPlayer;
    private int musicType;// 0 background music 1 no music 2 original sound
    private File musicDir;
    // ffmpeg 各种处理类
    private FFmpeg ffmpeg;
    /**
     * Seconds parsed from FFmpeg's "time=" output for each kind of step, used as the numerator of
     * the dialog percentage.
     */
    private float cropProgressTime = 0, musicProgressTime = 0, combineProgressTime = 0, produceProgressTime = 0;
    private String outputPath = "";
    private LinearLayout noticeLayout;

    /**
     * True for a bundled tone, false after a library pick; processVideo uses it to decide whether
     * an MP3 transcode is needed.
     */
    private boolean isPresetMusic = true;
    /**
     * Set from checkAudioFormat before each processVideo run; false makes the span cut re-encode
     * audio as AAC rather than copy it.
     */
    private boolean isCopyAudio = true;

    /**
     * Step count shown in the dialog as "(current/total)"; processVideo sets it to 5 or 6.
     */
    private int totalSteps = 0;
    /**
     * Starts at 1 in processVideo and is raised in each run's onFinish, success or failure.
     */
    private int currentStep = 0;

    /**
     * Bundled tones; index i pairs with BackgroundMusic.musicFiles[i] and with list position i +
     * 3, so the five entries cover positions 3 to 7.
     */
    private int[] ringRawIds = new int[]{R.raw.ring1, R.raw.ring2, R.raw.ring3, R.raw.ring4, R.raw.ring5};

    private LibVLC libVlc = null;
    /**
     * Created with the activity, so posts from the tone-copying worker run setupMusicList on the
     * UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Duration in milliseconds reported by LibVLC for the selected video.
     */
    long videoDuration;
    private long totalDuration = 0L;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Posted 1200 ms after onStart and removed in onStop; it binds the trimmer's player and resets
     * its video size once the view exists.
     */
    Runnable trimRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoTrimmer != null) {
                videoTrimmer.bindPlayer();
                videoTrimmer.setVideoSize(0);
            }
        }
    };

    /**
     * 运行FFmpeg 执行命令
     */
    private void runFfmpeg(final String[] command, final int type, final FfmpegCallback
            callback) {
        // A fresh instance is requested on every call, and any previous one still running is first
        // stopped and dropped.
        if (ffmpeg != null) {
            // Stops a command still in progress and drops the instance, so the execute below never
            // overlaps an older run.
            if (ffmpeg.isFFmpegCommandRunning()) {
                ffmpeg.killRunningProcesses();
                ffmpeg = null;
            }
        }

        try {
            // The type argument names the step: 0 video span cut, 1 music concat, 2 audio strip, 3
            // final merge, 5 MP3 transcode, 10 music span cut; it picks the progress label and
            // denominator and whether success saves.
            ffmpeg = FFmpeg.getInstance(this);
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // On success the callback's onDone starts the next command, so the steps run
                    // strictly one after another and each can read the file the previous one
                    // wrote.
                    super.onSuccess(s);
                    Log.d(TAG, "onSuccess: " + s);
                    // With no music chosen, any successful run goes straight to saving. With music
                    // chosen, only type 3 or -3, the final merge, saves; every other type calls
                    // back, and its onDone starts the step that reads what this one wrote.
                    if (!hasMusic) {
                        // 没有音乐，直接保存
                        openSaveActions();
                    } else {
                        // 加音乐
                        if (type == 3 || type == -3) {
                            openSaveActions();
                        } else {
                            // 音乐编码
                            if (callback != null) {
                                callback.onDone();
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Raising the counter here, after both success and failure, makes the next
                    // step's label show the following step number.
                    currentStep++;
                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                    Log.d(TAG, "onProgress: " + s);
                    float curProgress;
                    // Only lines that carry a parsable time and a bitrate field move the dialog;
                    // "time=N/A" lines are skipped.
                    if (s.indexOf("time=") != -1 && s.indexOf("time=N/A") == -1 && s.indexOf(" bitrate") != -1) {
                        if (type == 0) {
                            // 视频裁剪
                            cropProgressTime = parseProgressTime(s);
                            // Percentage is elapsed seconds over the span in whole seconds; for
                            // example a span of 60000 ms gives 60, and time 30.0 gives 50 percent.
                            curProgress = cropProgressTime / ((endPosition - startPosition) / 1000L) * 100f;
                            progressDialog.setProgress((int) curProgress);
                        } else if (type == 1) {
                            // 音乐串联
                            musicProgressTime = parseProgressTime(s);
                            // The concat step measures against endPosition in seconds, not the
                            // span; with endPosition 65000, time 26.0 gives 40 percent.
                            curProgress = musicProgressTime / (endPosition / 1000L) * 100f;
                            progressDialog.setContent(getString(R.string.music_combination) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress((int) curProgress);
                        } else if (type == 2) {
                            // 去除原声
                            combineProgressTime = parseProgressTime(s);
                            // The audio strip step also divides by endPosition in whole seconds,
                            // so the percentage follows the full end time rather than the span.
                            curProgress = combineProgressTime / (endPosition / 1000L) * 100f;
                            progressDialog.setContent(getString(R.string.delete_original_music) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress((int) curProgress);
                        } else if (type == 3) {
                            // 视频加音乐
                            produceProgressTime = parseProgressTime(s);
                            curProgress = produceProgressTime / ((endPosition - startPosition) / 1000L) * 100f;
                            progressDialog.setContent(getString(R.string.produce_ing) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress((int) curProgress);
                        } else if (type == 5) {
                            // 音乐编码
                            produceProgressTime = parseProgressTime(s);
                            // The transcode step measures against the music length; a 30000 ms
                            // track at time 15.0 shows 50 percent.
                            curProgress = produceProgressTime / (musicDuration / 1000L) * 100f;
                            progressDialog.setContent(getString(R.string.music_change) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress((int) curProgress);
                        } else if (type == 10) {
                            // 裁剪音乐
                            musicProgressTime = parseProgressTime(s);
                            // The music cut measures against the span, the same as the video cut,
                            // because clipMusicPath is cut to that length.
                            curProgress = musicProgressTime / ((endPosition - startPosition) / 1000L) * 100f;
                            progressDialog.setContent(getString(R.string.crop_music) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress((int) curProgress);
                        }

                    }
                }


                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    Log.d(TAG, "onFailure: " + s);
                    // A failed step never calls the callback, so the chain stops here, after the
                    // dialog is closed, the user is told, and the cache dir is wiped.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (type == 3 || type == -3) {
                        // 视频加音乐
                        if (videoPath != null && musicName != null) {
                            StringBuilder sb = new StringBuilder();
                            String ext1 = FileUtils.getExtension(videoPath);
                            String ext2 = FileUtils.getExtension(musicName);
                            sb.append("{")
                                    .append(ext1 == null ? "" : ext1)
                                    .append(" : ")
                                    .append(ext2 == null ? "" : ext2)
                                    .append("}");
                        }
                    }
                    // The failure toast and the cache wipe below apply to every step type, not
                    // only the final merge.
                    Toast.makeText(VideoMusicActivity.this, getString(R.string.add_failed), Toast.LENGTH_SHORT).show();
                    // 清除缓存
                    FileUtils.deleteRecursively(getExternalCacheDir());
                }
            });
        } catch (FFmpegCommandAlreadyRunningException ex) {
            // Reached when FFmpeg refuses to start because a command is still running; the dialog
            // is closed and the chain does not go on.
            ex.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.add_failed), Toast.LENGTH_SHORT).show();
        }
    }

  /**
   * Target of the 3gp to AVI conversion; on success it replaces videoPath so later steps read the
   * converted file.
   */
  private String convertedPath = null;
  /**
   * Read once in onCreate so the conversion handler can set the dialog text without looking up the
   * resource on every progress line.
   */
  private String decodingMessage = "";

    /**
     * LibVLC must exist before loadSelectedVideo parses the video, and musicRecycler must be found
     * before loadRingMusic posts setupMusicList.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_music);
        CommonUtils.setTransparentStatusBar(this);

        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv"); // verbosity
        libVlc = new LibVLC(this, options);

        // Found here, before the worker thread's post reaches setupMusicList, which sets a layout
        // manager and adapter on it.
        musicRecycler = (RecyclerView) findViewById(R.id.musicRecycler);
        decodingMessage = getString(R.string.msg_video_decoding);
        loadSelectedVideo();
        loadFfmpeg();
        loadRingMusic();

    }

    /**
     * Reads the path the caller put under "selectedVideo", sets up the trimmer, and picks an
     * output path that does not overwrite an existing file.
     */
    private void loadSelectedVideo() {
        // 获取视频文件路径
        videoPath = getIntent().getStringExtra("selectedVideo");
        // With no path the activity finishes, but onCreate still goes on to load FFmpeg and copy
        // the tones.
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(VideoMusicActivity.this, getString(R.string.no_video_and_failed), Toast.LENGTH_LONG).show();
            finish();
        } else {
            Log.d(TAG, "initUI: " + videoPath);
            videoTrimmer = (K4LVideoTrimmer_1) findViewById(R.id.videomerge_timeLine_1);
            videoTrimmer.setOnK4LVideoListener(this);
            loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.cutVideoLoadeAVI);
            loadingIndicator.hide();

            musicItemLayout = (RelativeLayout) findViewById(R.id.music_item);
            musicItemLayout.setOnClickListener(this);

            // Parsing here is synchronous, so the duration in milliseconds is ready for the
            // trimmer before the media object is released.
            Media m = new Media(libVlc, Uri.parse("file://" + videoPath));
            m.parse();
            long duration= m.getDuration();
            videoTrimmer.loadVideoDuration(videoPath, duration);
            videoDuration = duration;
            m.release();

            // 设置视频信息可见性
            videoTrimmer.setVideoInformationVisibility(false);
            // 初始化音乐项
            buildMusicItems();

            // The output lives in the app's video dir as "<base>_music.<ext>"; for example
            // clip.mp4 gives clip_music.mp4.
            String ext = "." + FileUtils.getExtension(videoPath);
            outputPath = FileUtils.getVideoDir(this).getAbsolutePath() + "/" +
                    FileUtils.getFileBaseNameOrNull(videoPath) + "_music" + ext;
            String baseNameStr = FileUtils.getFileBaseNameOrNull(outputPath);
            // When that name is taken, the loop tries clip_music(1).mp4, clip_music(2).mp4 and so
            // on, and keeps the first free name.
            if (FileUtils.hasFile(outputPath)) {
                int i = 1;
                while (true) {
                    String newName = baseNameStr + "(" + i + ")";
                    String newPathStr = FileUtils.getVideoDir(VideoMusicActivity.this).getAbsolutePath() + "/" + newName + ext;
                    if (!FileUtils.hasFile(newPathStr)) {
                        outputPath = FileUtils.getVideoDir(VideoMusicActivity.this).getAbsolutePath() + "/" + newName + ext;
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Builds the fixed list: 0 local picker, 1 no music, 2 original sound, 3 to 7 bundled tones;
     * onMusicClick and onActivityResult depend on this order.
     */
    private void buildMusicItems() {
        musicItems = new ArrayList<>();
        // 本地音乐
        musicItems.add(new MusicItem(getString(R.string.pick_from_local), getResources().getDrawable(R.drawable.peiyin_bendi), true));
        // 无音乐
        musicItems.add(new MusicItem(getString(R.string.no_music), getResources().getDrawable(R.drawable.peiyin_bendi), false));
        // Position 2, original sound; choosing it leads startProcessing to finish without writing
        // a file.
        musicItems.add(new MusicItem(getString(R.string.Soundtrack), getResources().getDrawable(R.drawable.peiyin_bendi), false));
        // 各种风格音乐
        musicItems.add(new MusicItem(getString(R.string.bg_happy_ring) + "1", getResources().getDrawable(R.drawable.peiyin_huanle1), false));
        musicItems.add(new MusicItem(getString(R.string.bg_happy_ring) + "2", getResources().getDrawable(R.drawable.peiyin_huanle2), false));
        musicItems.add(new MusicItem(getString(R.string.bg_happy_ring) + "3", getResources().getDrawable(R.drawable.peiyin_huanle3), false));
        musicItems.add(new MusicItem(getString(R.string.bg_sad_ring) + "1", getResources().getDrawable(R.drawable.peiyin_youshang1), false));
        musicItems.add(new MusicItem(getString(R.string.bg_sad_ring) + "2", getResources().getDrawable(R.drawable.peiyin_youshang2), false));

    }

    /**
     * Asks FFmpeg to load its binary once at start; both the load result and an unsupported device
     * are only logged or ignored, and processing is not blocked here.
     */
    private void loadFfmpeg() {

        try {
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }

            // The response handler only logs; nothing waits for this load before the user can
            // start a command.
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
        } catch (FFmpegNotSupportedException ex) {

        } catch (Exception ex) {
            Log.d(TAG, "EXception no controlada : " + ex);
        }
    }

    /**
     * Returns true when the audio can be stream-copied: false if any track's MIME is audio/3gpp or
     * if the extractor cannot read the file. The local flag shadows the field, and processVideo
     * assigns the result to the field.
     */
    private boolean checkAudioFormat(String url) {
        boolean isCopyAudio = true;
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(url);
            int count = mediaExtractor.getTrackCount();
            for (int i = 0; i < count; i++) {
                // 获取相应的通道
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                // 获取MIME_TYPE
                String mediaMime = mediaFormat.getString(MediaFormat.KEY_MIME);
                // Each track's MIME is logged at error level, video tracks included, before the
                // 3gpp check.
                Log.e(TAG, "" + mediaMime);
                // 如果是 3gpp 音频
                if (mime3gpp.equals(mediaMime)) {
                    // 重新编码
                    isCopyAudio = false;
                }
            }
        } catch (Exception e) {
            // 读取失败，重新编码
            isCopyAudio = false;
        } finally {
            // Released in finally so the extractor is freed on both the read and the error path.
            mediaExtractor.release();
        }
        return isCopyAudio;
    }

    /**
     * Compared against each track's KEY_MIME value in checkAudioFormat.
     */
    String mime3gpp = "audio/3gpp";

    /**
     * Final step of every successful path: sets the wait text, wipes intermediate cache files, and
     * waits for the media scan of outputPath before leaving.
     */
    private void openSaveActions() {
        if (progressDialog != null) {
            progressDialog.setContent(getString(R.string.msg_save_wait));
        }
        // 扫描保存后的视频，在扫描完之后，停止加载进度条
        FileUtils.deleteRecursively(getExternalCacheDir());
        // Only after the scan finishes is the dialog closed, the save screen opened with the
        // output path and type 3 under request 1004, and this activity finished.
        new FileScanner(VideoMusicActivity.this, outputPath, new FileScanner.ScanCallback() {
            @Override
            public void onScanFinished() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
              // Finishing right after the start means this screen is not returned to from the save
              // screen.
              Intent intent = new Intent(VideoMusicActivity.this, SaveActionsActivity.class);
              intent.putExtra("selectedVideo", outputPath);
              intent.putExtra("type", 3);
              CommonUtils.startActivityMaybeForResult(VideoMusicActivity.this, intent, 1004);
              VideoMusicActivity.this.finish();
            }
        });
    }

    /**
     * The music item layout registers this listener, but clicks land here and do nothing.
     */
    public void onClick(View v) {
    }

    /**
     * Copies each bundled tone into the public Music folder on one worker thread and records its
     * path, then builds the list on the UI thread.
     */
    void loadRingMusic() {
        // shutdown after submit lets the single task run to the end and then lets the thread stop,
        // without blocking onCreate.
        ExecutorService ringExecutor = Executors.newSingleThreadExecutor();
        ringExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Index i ties together the raw resource, the file name from
                // BackgroundMusic.musicFiles and the list entry, so both arrays must keep the same
                // order.
                for (int i = 0; i < ringRawIds.length; i++) {
                    copyRawResource(VideoMusicActivity.this, ringRawIds[i], FileUtils.removeExtension(BackgroundMusic.musicFiles[i]) + ".m4a",
                            musicDir.getAbsolutePath());
                    // The stored path uses the musicFiles name as it stands, while the copy above
                    // is written under the same base name with ".m4a".
                    MediaSelection bgMusic = new MediaSelection(musicDir.getAbsolutePath() + "/" + BackgroundMusic.musicFiles[i],
                            FileUtils.removeExtension(BackgroundMusic.musicFiles[i]), false);
                    localMusicList.add(bgMusic);
                }
                // setupMusicList runs only after every tone is recorded, so a list click at
                // positions 3 to 7 always finds its localMusicList entry.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupMusicList();
                    }
                });
            }
        });
        ringExecutor.shutdown();
    }

    /**
     * 调用这个方法把raw目录中的资源拷贝到指定目录当中
     *
     * @param context      上下文
     * @param resourceId   R.raw.包含的资源id
     * @param newFileName  新的文件名 如“test.txt”
     * @param storagePath  新文件存放路径
     */
    public void copyRawResource(Context context, int resourceId, String newFileName, String storagePath) {
        // The raw stream is handed to writeStreamToFile, which closes it whether or not it writes.
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        File fileDir = new File(storagePath);
        //如果目录不存在就创建目录
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // fileSeparator is File.separator, so the path is "<storagePath>/<newFileName>".
        writeStreamToFile(storagePath + fileSeparator + newFileName, inputStream);
    }

    /**
     * Writes the stream to fullPath only if no file is there yet, so tones copied on an earlier
     * launch are kept as they are.
     */
    public void writeStreamToFile(String fullPath, InputStream inputStream) {

        File fullPathFile = new File(fullPath);
        try {
            if (!fullPathFile.exists()) {
                try (FileOutputStream outputStream = new FileOutputStream(fullPathFile)) {
                    // The buffer is sized by available(); the read loop below goes on until end of
                    // stream, whatever size this gives.
                    byte[] buffer = new byte[inputStream.available()];

                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closed in finally so the raw resource stream is released on the skip, write and
                // error paths.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拷贝文件
     */
    public void copyFile(String srcPath, String newPath, CopyCallback callback) {
        //srcPath源文件地址  newPath新文件地址
        int byteSum = 0;
        int byteRead = 0;
        try {
            // Byte-for-byte copy; the callback fires only when the source exists and the copy ends
            // without error.
            File oldFile = new File(srcPath);
            // A missing source does nothing and gives no callback, so a chain waiting on onCopied
            // stops there.
            if (oldFile.exists()) {
                //读入原文件
                try (InputStream inStream = new FileInputStream(srcPath);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    // The stream is copied in 1444-byte chunks, and the running total is printed
                    // after each chunk.
                    byte[] buffer = new byte[1444];
                    while ((byteRead = inStream.read(buffer)) != -1) {
                        byteSum += byteRead;
                        System.out.println(byteSum);
                        fs.write(buffer, 0, byteRead);
                    }
                }
                if (callback != null) {
                    callback.onCopied();
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing target folder, shows a toast and closes the
            // progress dialog, and no callback runs.
            Toast.makeText(VideoMusicActivity.this, getString(R.string.copy_file_failed), Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Lets copyFile hand control to the next processing step once the copy has finished.
     */
    public interface CopyCallback {
        void onCopied();
    }

    /**
     * Implemented by each step to start the following one; runFfmpeg calls onDone only on success,
     * only when hasMusic is true, and only for step types other than 3 and -3.
     */
    private interface FfmpegCallback {
        void onDone();
    }


    /**
     * Entry point of the add action: RMVB and VOB videos are refused, 3GP is first converted to
     * AVI, other formats start processing directly.
     */
    public void addMusicAction(View sender) {
        // 添加音乐按钮
        if ("rmvb".equalsIgnoreCase(CommonUtils.getExtension(videoPath))) {
            Toast.makeText(VideoMusicActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_LONG).show();
        } else if ("vob".equalsIgnoreCase(CommonUtils.getExtension(videoPath))) {
            Toast.makeText(VideoMusicActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_LONG).show();
        } else if ("3gp".equalsIgnoreCase(CommonUtils.getExtension(videoPath))) {
            // The conversion's success handler calls startProcessing itself, so no processing
            // starts here for 3GP.
            convertVideoToAvi();
        } else {
            startProcessing();
        }
    }


    /**
     * Runs on the UI thread after the tones are copied; attaches the adapter and the click handler
     * that turns a list choice into processing state.
     */
    void setupMusicList() {
        // 初始化音乐选择列表
        layoutManager = new LinearLayoutManager(this);
        musicRecycler.setLayoutManager(layoutManager);
        musicAdapter = new CutMusicAdapter(this, musicItems);
        musicRecycler.setAdapter(musicAdapter);

        musicAdapter.setClickListener(new CutMusicAdapter.OnMusicClickListener() {

            @Override
            public void onMusicClick(View view, TextView textView, int position) {
                // The clicked position is saved under "position" in shared preferences before any
                // branch runs.
                SharedPrefUtils.putPreference(VideoMusicActivity.this, "position", position);
                if (position == 0) {
                    // 本地音乐
                    if ("googlePlay".equals("")) {
                        Intent intent2 = new Intent(VideoMusicActivity.this,
                                MusicLibraryActivity.class);
                        intent2.putExtra("isMp3", false);
                        CommonUtils.startActivityMaybeForResult(VideoMusicActivity.this, intent2, 1005);
                    } else {
                        Intent intent1 = new Intent(VideoMusicActivity.this,
                                MusicLibraryActivity.class);
                        intent1.putExtra("isMp3", false);
                        CommonUtils.startActivityMaybeForResult(VideoMusicActivity.this, intent1, 1005);
                    }


                } else if (position == 1) {
                    // 无音乐
                    musicType = 1;
                    // "No music" mutes the preview and stops any playing tone; startProcessing
                    // then writes the whole video without audio.
                    hasMusic = false;
                    videoTrimmer.setVolume(0);

                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    Iterator<MusicItem> iterator = musicItems.iterator();
                    while (iterator.hasNext()) {
                        MusicItem musicItem = iterator.next();
                        musicItem.setChecked(false);
                    }
                    musicItems.get(position).setChecked(true);
                    musicAdapter.notifyDataSetChanged();
                } else if (position == 2) {
                    // 原声
                    musicType = 2;
                    // Original sound restores preview volume and stops the tone; hasMusic is left
                    // as it was.
                    videoTrimmer.setVolume(100);
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    Iterator<MusicItem> iterator = musicItems.iterator();
                    while (iterator.hasNext()) {
                        MusicItem musicItem = iterator.next();
                        musicItem.setChecked(false);
                    }
                    musicItems.get(position).setChecked(true);
                    musicAdapter.notifyDataSetChanged();

                } else {
                    // Any position from 3 up is a bundled tone; for example position 5 reads
                    // localMusicList[2] and plays ringRawIds[2].
                    musicType = 0;
                    hasMusic = true;
                    isPresetMusic = true;
                    // Only the clicked item stays checked after the loop below clears all items.
                    musicIndex = position;

                    videoTrimmer.setVolume(0);
                    Iterator<MusicItem> iterator = musicItems.iterator();
                    while (iterator.hasNext()) {
                        MusicItem musicItem = iterator.next();
                        musicItem.setChecked(false);
                    }
                    musicItems.get(position).setChecked(true);
                    musicAdapter.notifyDataSetChanged();

                    // The path comes from the copied file, while playback below reads the raw
                    // resource directly.
                    MediaSelection bgMusic = localMusicList.get(position - 3);
                    musicPath = bgMusic.getPath();
                    Log.d(TAG, "hehehe: " + musicPath);
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // Any player from an earlier choice was released just above, so only one tone
                    // plays at a time.
                    mediaPlayer = MediaPlayer.create(VideoMusicActivity.this, Uri.parse("android.resource://" + getPackageName()
                            + "/" + ringRawIds[position - 3]));
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        // The tone's length in milliseconds becomes musicDuration, which decides
                        // whether processVideo loops the music to fill the span.
                        musicDuration = mediaPlayer.getDuration();
                        // On the first completion the tone restarts and is set to loop, so the
                        // preview keeps playing until released.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.start();
                                mp.setLooping(true);

                            }
                        });
                    } else {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the 3GP video stream into a timestamp-named AVI in the video dir, then goes on with
     * the converted file as the source.
     */
    void convertVideoToAvi() {
        convertedPath = FileUtils.getVideoDir(this).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".avi";
        // Only the video codec is fixed to copy; audio handling is left to FFmpeg's defaults for
        // the AVI target.
        String[] complexCommand = {"-i", videoPath, "-vcodec", "copy", convertedPath};
        if (ffmpeg == null) {
            ffmpeg = FFmpeg.getInstance(this);
        }
        try {
            progressDialog = new MaterialDialog.Builder(VideoMusicActivity.this)
                    .title(getString(R.string.add_music))
                    .content(getString(R.string.delete_original_music))
                    .progress(false, 0, true)
                    .progressPercentFormat(NumberFormat.getPercentInstance())
                    .backgroundColor(Color.WHITE)
                    .titleColor(Color.BLACK)
                    .contentColor(Color.GRAY)
                    .positiveColor(Color.BLACK)
                    .negativeColor(Color.BLACK)
                    .show();
            progressDialog.setMaxProgress(100);
            progressDialog.setCancelable(false);
           // Uses EmptyFfmpegHandler directly rather than runFfmpeg, so hasMusic routing and step
           // counting do not apply to this conversion.
           ffmpeg.execute(complexCommand, new EmptyFfmpegHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    Log.e(TAG, "3gp - flv onSuccess" + message);
                    // From here on, every step reads the converted AVI, and the output is renamed
                    // to a new timestamped AVI in place of the "_music" name.
                    videoPath = convertedPath;
                    outputPath = FileUtils.getVideoDir(VideoMusicActivity.this).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".avi";
                    if (progressDialog !=null) {
                        progressDialog.dismiss();
                    }
                    startProcessing();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.e(TAG, "3gp - flv onFinish");
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    // Each progress line sets the same fixed 60 percent rather than a value parsed
                    // from the output.
                    progressDialog.setContent(decodingMessage);
                    progressDialog.setProgress(60);
                }

              @Override
              public void onFailure(String message) {
                  super.onFailure(message);
                  Log.e(TAG, "3gp - flv onFailure " + message);
                  // A failed conversion ends the flow here; startProcessing is not called.
                  progressDialog.dismiss();
                  Toast.makeText(VideoMusicActivity.this, getString(R.string.add_failed), Toast.LENGTH_SHORT).show();
              }

          });
        } catch (FFmpegCommandAlreadyRunningException ex) {
            ex.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.add_failed), Toast.LENGTH_SHORT).show();
        }



    }

    /**
     * Trimmer cancel has no effect on this screen.
     */
    @Override
    public void cancelAction() {

    }

    /**
     * 返回按钮
     */
    public void cutVideoBack(View view) {
        // Back button; the finish override below also releases any playing tone.
        finish();
    }

    /**
     * Branches on musicType: 1 writes the whole video without audio, 2 closes the screen, and any
     * other value, including the default 0, goes to processVideo.
     */
    void startProcessing() {
        Log.e(TAG, "startProcess - " + videoPath);
        if (musicType == 1) {
            // 直接生成无背景音乐的视频
            progressDialog = new MaterialDialog.Builder(VideoMusicActivity.this)
                    .title(getString(R.string.add_music))
                    .content(getString(R.string.delete_original_music))
                    .progress(false, 0, true)
                    .progressNumberFormat("%1d/%2d")
                    .progressPercentFormat(NumberFormat.getPercentInstance())
                    .backgroundColor(Color.WHITE)
                    .titleColor(Color.BLACK)
                    .contentColor(Color.GRAY)
                    .positiveColor(Color.BLACK)
                    .negativeColor(Color.BLACK)
                    .show();
            progressDialog.setMaxProgress(100);
            progressDialog.setCancelable(false);
            // Strips audio from the whole video, not the trimmed span; with hasMusic false,
            // success saves, so the empty onDone is never needed.
            runFfmpeg(new String[]{"-i", videoPath, "-vcodec", "copy", "-an", "-y", outputPath}, 2, new FfmpegCallback() {
                @Override
                public void onDone() {

                }
            });
        } else if(musicType == 2){
            // Original sound writes no file and leaves the screen.
            finish();
        } else {
            if (videoTrimmer == null) {
                Toast.makeText(VideoMusicActivity.this, getString(R.string.no_video_and_failed), Toast.LENGTH_LONG).show();
                return;
            }
            // When the user never trimmed, the trimmer's full duration becomes the end, so the
            // span is the whole video.
            if (endPosition < 0) {
                endPosition = videoTrimmer.getVideoDuration();
            }
            dicMusicPath = "";
            // Clears files from an earlier run before processVideo writes its intermediates into
            // the same cache dir.
            FileUtils.deleteRecursively(getExternalCacheDir());
            processVideo();
        }
    }

    /**
     * 处理视频，并融合音乐
     */
    public void processVideo() {
        // The preview and the tone are paused and released so nothing plays while the dialog is
        // up.
        videoTrimmer.pauseAfterSeek();
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
               totalDuration = videoTrimmer.getVideoDuration();
        // Holds the dialog's first label, and shadows the musicName field; it stays empty when
        // there is no music.
        String musicName = "";
        // 显示进度条
        if (hasMusic) {
            LogUtils.logInfo("jier", "2");
            // 先生成新音乐，再合并视频音乐
            currentStep = 1;
            // A bundled tone with a ready .mp3 beside it, or a library track already in MP3, needs
            // no transcode and counts 5 steps; otherwise 6.
            if (isPresetMusic) {
                if (FileUtils.hasFile(musicDir.getAbsolutePath() + "/" +
                        FileUtils.getFileBaseNameOrNull(musicPath) + ".mp3")) {
                    totalSteps = 5;
                    musicName = getString(R.string.preparing) + "(" + currentStep + "/" + totalSteps + ")";
                } else {
                    totalSteps = 6;
                    musicName = getString(R.string.preparing) + "(" + currentStep + "/" + totalSteps + ")";
                }
            } else {

                if (FileUtils.getExtension(musicPath).equals("mp3")) {
                    totalSteps = 5;
                    musicName = getString(R.string.preparing) + "(" + currentStep + "/" + totalSteps + ")";
                } else {
                    totalSteps = 6;
                    musicName = getString(R.string.preparing) + "(" + currentStep + "/" + totalSteps + ")";
                }
            }
        }
        LogUtils.logInfo("jier", "3");
        // One dialog tracks the whole chain; runFfmpeg's progress handler changes its label and
        // percentage per step.
        progressDialog = new MaterialDialog.Builder(VideoMusicActivity.this)
                .title(getString(R.string.add_music))
                .content(musicName)
                .progress(false, 0, true)
                .progressNumberFormat("%1d/%2d")
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .backgroundColor(Color.WHITE)
                .titleColor(Color.BLACK)
                .contentColor(Color.GRAY)
                .positiveColor(Color.BLACK)
                .negativeColor(Color.BLACK)
                .show();

        // Not cancelable, so the user cannot leave the dialog while FFmpeg works on the chained
        // files.
        progressDialog.setMaxProgress(100);
        progressDialog.setCancelable(false);
        // 检查音频格式
        isCopyAudio = checkAudioFormat(videoPath);

        // Music path: all intermediate files use fixed names in the external cache dir, so a new
        // run overwrites the previous run's files.
        if (hasMusic) {
            File dir = getExternalCacheDir();
            String ext = "." + FileUtils.getExtension(videoPath);
            Log.v("fileExtn",ext);
            // The cut copies keep the source video's extension, so the container format matches
            // the input.
            musicTrimmedPath = dir.getPath() + "/jianjiVideo_Cut" + ext;
            noMusicPath = dir.getPath() + "/noMusic_Cut" + ext;

            if (isPresetMusic) {
                LogUtils.logInfo("jier", "musicUrl" + musicPath);
                if (FileUtils.hasFile(musicDir.getAbsolutePath() + "/" +
                        FileUtils.getFileBaseNameOrNull(musicPath) + ".mp3")) {
                    LogUtils.logInfo("jier", musicDir.getAbsolutePath() + "/" +
                            FileUtils.getFileBaseNameOrNull(musicPath) + ".mp3");

                } else {
                    // No .mp3 beside the tone, so a transcode to this cache file is needed before
                    // cutting.
                    dicMusicPath = dir.getPath() + "/dicMusicUrt.mp3";
                    LogUtils.logInfo("jier", "dicMusicUrl:" + dicMusicPath);
                }
            }
            else {
                // Library tracks are transcoded when their extension is not exactly "mp3".
                if(!FileUtils.getExtension(musicPath).equals("mp3"))
                {
                    dicMusicPath = dir.getPath() + "/dicMusicUrt.mp3";
                }
            }

            // 配背景音乐
            totalMusicPath = dir.getPath() + "/totalMusic_Cut.mp3";
            // The music cut always ends in MP3, and the final merge stream-copies it into the
            // output.
            clipMusicPath = dir.getPath() + "/clipMusic_Cut.mp3";

            // 音乐比视频短时需要拼接音乐
           if (musicDuration > 0 && musicDuration < endPosition - startPosition) {
                // Music shorter than the span is looped first; for example 30000 ms of music
                // against a 60000 ms span takes the concat branch, while a musicDuration of 0
                // skips it.
                if (!FileUtils.hasFile(musicPath)) {
                    if (dicMusicPath.equals("")) {
                        // 不需要转码，直接操作
                        buildConcatMusic(musicPath);
                    } else {
                        // 需要转音乐格式
                        Log.d(TAG, "getClip: " + "MUSIC_CODING_MP3");
                        // The source file is missing, so the transcode reads the ".m4a" copy
                        // beside it in musicDir, the form loadRingMusic writes.
                        runFfmpeg(new String[]{"-i", musicDir.getAbsolutePath() + "/" +
                                        FileUtils.getFileBaseNameOrNull(musicPath) + ".m4a",
                                dicMusicPath}, 5, new FfmpegCallback() {
                            @Override
                            public void onDone() {
                                // The transcoded MP3 is copied onto musicPath, the ".m4a" copy is
                                // deleted, and only then does concatenation start from the
                                // transcoded file.
                                copyFile(dicMusicPath, musicPath, new CopyCallback() {
                                    @Override
                                    public void onCopied() {
                                        // 删掉转码前的文件
                                        File nonDicMusicFile = new File(musicDir.getAbsolutePath() + "/" +
                                                FileUtils.getFileBaseNameOrNull(musicPath) + ".m4a");
                                        FileUtils.deleteRecursively(nonDicMusicFile);
                                        buildConcatMusic(dicMusicPath);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // The source file exists; without a transcode it is looped as it is.
                    if (dicMusicPath.equals("")) {
                        // 不需要转码，直接操作
                        Log.v("================",musicPath);
                        buildConcatMusic(musicPath);
                    } else {
                        // 需要转音乐格式
                        Log.d(TAG, "getClip: " + "MUSIC_CODING_MP3");
                        // Transcodes the existing file into dicMusicPath and loops that result;
                        // musicPath itself is left unchanged.
                        runFfmpeg(new String[]{"-i", musicPath, dicMusicPath}, 5, new FfmpegCallback() {
                            @Override
                            public void onDone() {
                                buildConcatMusic(dicMusicPath);
                            }
                        });
                    }
                }
            } else {
                // 不拼音乐
                if (!FileUtils.hasFile(musicPath)) {
                    // Music at least as long as the span, or of unknown length: no looping, only
                    // the cut and merge chain.
                    if (dicMusicPath.equals("")) {
                        cutMusicAndMerge(musicPath);
                    } else {
                        Log.d(TAG, "getClip: " + "MUSIC_CODING_MP3____3");
                        // Same missing-file path as above: transcode from the ".m4a" copy, copy
                        // the result onto musicPath, delete the ".m4a", then cut and merge.
                        runFfmpeg(new String[]{"-i", musicDir.getAbsolutePath() + "/" +
                                        FileUtils.getFileBaseNameOrNull(musicPath) + ".m4a",
                                dicMusicPath}, 5, new FfmpegCallback() {
                            @Override
                            public void onDone() {
                                copyFile(dicMusicPath, musicPath, new CopyCallback() {
                                    @Override
                                    public void onCopied() {
                                        // 删掉转码前的文件
                                        File nonDicMusicFile = new File(musicDir.getAbsolutePath() + "/" +
                                                FileUtils.getFileBaseNameOrNull(musicPath) + ".m4a");
                                        FileUtils.deleteRecursively(nonDicMusicFile);
                                        cutMusicAndMerge(dicMusicPath);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // Existing file without a transcode goes straight to the cut and merge chain.
                    if (dicMusicPath.equals("")) {
                        Log.v("================",musicPath);
                        cutMusicAndMerge(musicPath);
                    } else {
                        // Existing file needing a transcode: FFmpeg infers MP3 from the target
                        // name, and the chain continues from the transcoded copy.
                        String[] command1 = new String[]{"-i", musicPath, dicMusicPath};
                        Log.d(TAG, "getClip: " + "MUSIC_CODING_MP3____4");
                        runFfmpeg(command1, 5, new FfmpegCallback() {
                            @Override
                            public void onDone() {
                                cutMusicAndMerge(dicMusicPath);
                            }
                        });
                    }
                }
            }

        } else {
            // 直接剪切视频
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            String ext = "." + FileUtils.getExtension(videoPath);
            // In this branch the output is outputPath; this DCIM path is recorded but not passed
            // to the commands below.
            musicTrimmedPath = new File(dir, "Camera").getPath() + "/outVideo" + ext;
            // With no usable end position the source is copied byte-for-byte to outputPath and
            // then saved, with no FFmpeg run.
            if (endPosition <= 0) {
                copyFile(videoPath, outputPath, new CopyCallback() {
                    @Override
                    public void onCopied() {
                        openSaveActions();
                    }
                });
            } else {
                // Cuts the span with stream copy; for example startPosition 5900 and endPosition
                // 65000 give "-ss 5" and "-t 59", whole seconds only.
                runFfmpeg(new String[]{"-ss", startPosition / 1000 + "", "-i", videoPath, "-t",
                        (endPosition - startPosition) / 1000 + "",
                        "-c", "copy", outputPath}, 0, new FfmpegCallback() {
                    @Override
                    public void onDone() {


                    }
                });
            }
        }

    }

    /**
     * 切割背景音乐，并合成视频: each step starts when the one before has written its file.
     */
    private void cutMusicAndMerge(final String url) {
        // 剪切视频
        runFfmpeg(new String[]{"-ss", startPosition / 1000 + "", "-i", videoPath, "-t",
                (endPosition - startPosition) / 1000 + "",
                "-vcodec", "copy", "-acodec", isCopyAudio?"copy":"aac", musicTrimmedPath}, 0, new FfmpegCallback() {
            // Runs after the first command, which cut the span into musicTrimmedPath with video
            // copied and audio copied or re-encoded to AAC per isCopyAudio.
            @Override
            public void onDone() {
                // 剪切去音频
                runFfmpeg(new String[]{"-i", musicTrimmedPath, "-vcodec", "copy",
                        "-an", "-y", noMusicPath}, 2, new FfmpegCallback() {
                    // Runs once noMusicPath holds the cut video with no audio; -y lets it
                    // overwrite a leftover file.
                    @Override
                    public void onDone() {
                        // The music is cut from second 0 for the same whole-second span length, so
                        // the music and video lengths match in the merge.
                        runFfmpeg(new String[]{"-ss", "0", "-i", url, "-t",
                                (endPosition - startPosition) / 1000 + "",
                                "-c", "copy", clipMusicPath}, 10, new FfmpegCallback() {
                            @Override
                            public void onDone() {
                                // Final merge of silent video and cut music, both stream-copied; a
                                // null callback is enough, because type 3 success goes to
                                // openSaveActions.
                                runFfmpeg(new String[]{"-i", noMusicPath, "-i", clipMusicPath,
                                        "-vcodec", "copy", "-acodec", "copy", outputPath}, 3, null);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Concatenates music for a predefined number of times, based on the video duration
     * uses FFMPEG to accomplish the mixing
     */
    private void buildConcatMusic(String url) {
        // Called only after the transcode, if any, so url is either the original music file or its
        // MP3 copy.
        String oldMusicFinalPath = url;
        // The long division truncates before Math.ceil runs, so ceil has no effect. For example, a
        // span of 65000 and a music length of 30000 give 2, and the loop then joins 3 copies. The
        // caller only reaches this method when musicDuration is above 0 and below the span.
        int intLoop = (int) Math.ceil((endPosition - startPosition) / musicDuration);
        // Builds an FFmpeg concat-protocol input such as "concat:a.mp3|a.mp3|a.mp3", joining
        // intLoop + 1 copies of the same file.
        String musicLoop = "concat:";
        ArrayList<String> listMusic = new ArrayList<>();
        // The last copy gets no trailing "|", so the input string ends with the file path.
        for (int x = 0; x < intLoop + 1; x++) {
            if (x == intLoop) {
                musicLoop += (oldMusicFinalPath);
            } else {
                musicLoop += oldMusicFinalPath + "|";
            }
            listMusic.add(oldMusicFinalPath);
        }

        // The joined music is stream-copied into totalMusicPath, and its onDone passes that file
        // to cutMusicAndMerge, which trims it to the span.
        runFfmpeg(new String[]{"-y", "-vn", "-i", musicLoop, "-acodec", "copy", totalMusicPath}, 1, new FfmpegCallback() {
            @Override
            public void onDone() {
                // 需要剪切音乐
                cutMusicAndMerge(totalMusicPath);
            }
        });
    }

    /**
     * 转换ffmpeg正在处理中的时间单位
     */
    private float parseProgressTime(String log) {
        // Reads fixed character offsets after "time=", assuming the "HH:MM:SS.cc" form, with two
        // characters per field.
        String timeStr = log.trim();
        int beginIndex = timeStr.indexOf("time=");
        beginIndex += 5;

        // For example "time=00:01:05.45 bitrate" gives hours "00", minutes "01", seconds "05" and
        // hundredths "45", which is 65.45 seconds.
        String hrsStr = timeStr.substring(beginIndex, beginIndex + 2);
        String minStr = timeStr.substring(beginIndex + 3, beginIndex + 5);
        String secStr = timeStr.substring(beginIndex + 6, beginIndex + 8);
        String millStr = timeStr.substring(beginIndex + 9, beginIndex + 11);

        Log.i("here", "hrs: " + hrsStr + "mins: " + minStr + "sec: " + secStr + " milisec: " + millStr);

        // Any colon caught inside a two-character slice is removed before parsing, so
        // Float.parseFloat only sees digits.
        if (hrsStr.contains(":")) {
            hrsStr = hrsStr.replace(":", "");
        }

        if (minStr.contains(":")) {
            minStr = minStr.replace(":", "");
        }

        if (secStr.contains(":")) {
            secStr = secStr.replace(":", "");
        }
        if (millStr.contains(":")) {
            millStr = millStr.replace(":", "");
        }
        // The two digits after the dot are hundredths. For example, ".45" adds 0.45 to the result.
        return Float.parseFloat(hrsStr) * 60 * 60 + Float.parseFloat(minStr) * 60
                + Float.parseFloat(secStr) + Float.parseFloat(millStr) / 100;
    }

    /**
     * The trimmer's player is bound after a 1200 ms delay, which gives its views time to lay out.
     */
    protected void onStart() {
        super.onStart();
      // Paired with removeCallbacks in onStop, so the bind does not run once the activity has
      // stopped.
      handler.postDelayed(trimRunnable, 1200);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping releases the tone so it does not keep playing in the background; a later choice
        // creates a new player.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The trimmer detaches on stop, and onStart later posts trimRunnable again to bind the
        // player.
        videoTrimmer.detach();
      handler.removeCallbacks(trimRunnable);

    }

    /**
     * Handles the music library result (1005) and hides the notice layout for request 520.
     */
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A library track switches processing to the non-preset path, so processVideo decides on a
        // transcode from its extension.
        if (requestCode == 1005 && resultCode == RESULT_OK) {
            musicPath = data.getStringExtra("musicPath");
            musicType = 0;
            hasMusic = true;
            isPresetMusic = false;
            musicName = data.getStringExtra("musicName");
            // A missing duration extra gives 0, which makes processVideo skip music looping.
            musicDuration = data.getLongExtra("musicDuration", 0);
            Iterator<MusicItem> iterator = musicItems.iterator();
            while (iterator.hasNext()) {
                iterator.next().setChecked(false);
            }
            Log.e(TAG, "onActivityResult - localMusic " + musicName);
            Log.e(TAG, "onActivityResult - musicUrl" + musicPath);
            try {
                // List item 0 is replaced by one named after the chosen track and shown checked;
                // any exception while doing so is ignored.
                musicItems.remove(0);
                musicItems.add(0, new MusicItem(musicName, getResources().getDrawable(R.drawable.peiyin_bendi), true));
                musicItems.get(0).setChecked(true);
                musicAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
        // noticeLayout is never assigned here, so this only acts if it gets set elsewhere.
        if (requestCode == 520 && resultCode == RESULT_OK) {
            if (noticeLayout != null) {
                noticeLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The trimmer and the LibVLC instance created in onCreate are released when the activity
        // is destroyed.
        super.onDestroy();
        if (videoTrimmer != null) {
            videoTrimmer.release();
        }
        if (libVlc != null) {
            libVlc.release();
        }

    }

    @Override
    public void onTrimStarted() {
    }

    @Override
    public void getResult(final Uri uri) {
    }

    @Override
    public void onVideoPrepared() {

    }

    @Override
    public void finish() {
        // Releases the tone player after finishing, so each exit path, back button included, stops
        // the music.
        super.finish();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * No-op implementation of every FFmpeg response callback, so convertVideoToAvi only overrides
     * the ones it needs.
     */
    public static class EmptyFfmpegHandler implements FFmpegExecuteResponseHandler {

        @Override
        public void onFailure(String message) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String message) {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onProgress(String message) {

        }
    }

    /**
     * Trimmer errors are not handled on this screen.
     */
    @Override
    public void onError(String message) {

    }

    @Override
    public void onVideoEditAction(boolean isLoading) {
    }

    /**
     * Receives the trim range in milliseconds from the trimmer and stores it for the FFmpeg
     * commands.
     */
    @Override
    public void onVideoEditFinished(long startPos, long endPos) {
        LogUtils.logInfo("caonima", "startPosition : " + startPos);
        LogUtils.logInfo("caonima", "endPosition : " + endPos);
        // Adds 900 ms to the start and 1000 ms to the end; for example 5000 and 64000 become 5900
        // and 65000, a 59100 ms span that the commands cut to 59 whole seconds.
        startPosition = startPos + 900;
        endPosition = endPos + 1000;
    }
}
