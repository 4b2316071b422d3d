/*
 * Embeds a LibVLC player in a frame layout and pairs it with trim controls: a start/end range bar
 * or a second range bar for splitting, a seek bar driven on a 0–1000 scale, a thumbnail strip and
 * time labels. Callers load a local path with loadVideoDuration or loadVideo, and bindPlayer
 * attaches the surface, the player events and the buttons; detach and release undo that work. Time
 * flows into refreshState from the player's TimeChanged events and from a once-per-second tick
 * message; refreshState updates labels, the seek bar and the progress listeners, one of which
 * pauses and rewinds once playback reaches endTime. Dragging a range thumb turns its percent into
 * milliseconds, seeks the player and reports the new bounds to the OnK4LVideoListener. Video
 * geometry that VLC reports through onNewVideoLayout is turned into view and frame sizes according
 * to the static videoSizeMode.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.utils.FileUtils;
import life.knowledge4.videotrimmer.utils.TimeFormat;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnProgressVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnRangeSeekBarListener;
import life.knowledge4.videotrimmer.view.ProgressBarView;
import life.knowledge4.videotrimmer.view.RangeSeekBarView;
import life.knowledge4.videotrimmer.view.TimeLineView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * 视频编辑view
 */

public class K4LVideoTrimmer_1 extends FrameLayout implements IVLCVout.OnNewVideoLayoutListener {
    private static final String TAG = K4LVideoTrimmer_1.class.getSimpleName();
    //surface样式
    private static boolean useSurfaceView = true;

    private Context context;
    //rangSeekBar视频进度指示
    private SeekBar seekBar;
    //视频画布容器
    private RelativeLayout surfaceContainer;

    //播放视频按钮
    private ImageView playButton;
    //////////////////////////////////////////
    /////////////////视频播放器相关////////////
    //////////////////////////////////////////
    private FrameLayout surfaceFrame = null;
    //surface 布局类型 默认为surfaceView
    private SurfaceView surfaceView = null;
    private SurfaceView subtitlesSurface = null;
    private TextureView textureView = null;
    private View videoView = null;
    /**
     * Created on the constructing thread, normally the UI thread, so layoutUpdater runs there; it
     * only carries layout recomputations and is separate from the playback tick handler.
     */
    private final Handler handler = new Handler();
    private final Runnable layoutUpdater = new Runnable() {
        @Override
        public void run() {
            updateSurfaceLayout();
        }
    };
    /**
     * Built by bindPlayer and cleared by detach, so a later bindPlayer creates and registers a
     * fresh one.
     */
    private View.OnLayoutChangeListener layoutChangeListener = null;


    /**
     * Set to null by release; many methods below use it without a null check, so they expect a
     * live player between construction and release.
     */
    public MediaPlayer mediaPlayer = null;
    private LibVLC libVlc = null;
    //video 的高度
    private int videoHeight = 0;
    //video 的宽度
    private int videoWidth = 0;
    /**
     * Visible video size from onNewVideoLayout, zero until the first callback; the decoded size in
     * videoWidth and videoHeight can exceed it, and updateSurfaceLayout scales by the ratio of the
     * two.
     */
    private int visibleHeight = 0;
    private int visibleWidth = 0;
    /**
     * Sample aspect ratio from VLC; when numerator equals denominator, including the initial 0/0,
     * updateSurfaceLayout treats pixels as square and skips the SAR correction.
     */
    private int sarNumerator = 0;
    private int sarDenominator = 0;
    private static String videoUrl = null;
    /**
     * Static layout mode shared by all instances and read by applyVideoAspect and
     * updateSurfaceLayout; the default 1 sizes the video view itself from the video's aspect
     * ratio.
     */
    private static int videoSizeMode = 1;


    //编辑时间线相关///////////////////////
    //编辑时间线
    private RangeSeekBarView timeLineBar;
    //分割编辑时间条
    private RangeSeekBarView divideTimeLineBar;

    private ProgressBarView topProgressBar;
    private ProgressBarView bottomProgressBar;


    public TimeLineView timeLineView;//显示视频缩略图
    private List<OnProgressVideoListener> progressListeners;
    //开始时间
    private long startTime;
    //结束时间
    private long endTime;
    /**
     * Last known position in milliseconds, refreshed from the player by refreshState and
     * overwritten by range drags and the setters below.
     */
    private long currentTime;
    //视频总时长
    private long videoDuration;

    /**
     * Held in milliseconds; setMaxDuration converts from seconds.
     */
    private long maxDuration;
    private TextView stateTimeText;
    private TextView lastTimeText;
    private TextView endTimeText;
    private AVLoadingIndicatorView trimmerLoader;
    private AVLoadingIndicatorView videoLoader;

    private boolean trimmerEnabled = true;
    /**
     * True after the end thumb was last dragged; refreshState then only moves the seek bar and
     * skips the progress listeners, which keeps handleTimeChange from pausing and rewinding at the
     * endTime that was just set. Every play path resets it.
     */
    private boolean endThumbActive = false;
    /**
     * Forces the play icon in refreshState whatever the player reports; set by seeks and
     * hideFirstFrame, cleared by every play path.
     */
    private boolean paused = false;
    //开始播放时是否跳转到开始时间
    private boolean seekToStartOnPlay = false;


    //显示时间相关////////////////////////////
    //显示时间
    private TextView timeText;
    //总时间
    private TextView totalTimeText;
    //回调数据
    private OnK4LVideoListener videoListener;

    private RelativeLayout trimmerLayout;
    private RelativeLayout infoLayout;
    private ImageView firstFrameView;
    //第一帧图片是否已经显示
    private boolean frameShown = false;

    /**
     * Applied only when playback starts through play or togglePlayPause; setRate does not change a
     * running player.
     */
    private float playbackRate = 1.0f;

    /**
     * Drives the once-per-second time tick; message what 2 is the only message it handles.
     */
    private final PlaybackHandler playbackHandler = new PlaybackHandler(this);
    private ImageView touchView;


    /**
     * Holds the view weakly so queued tick messages do not keep a discarded trimmer alive; a
     * cleared reference or a missing video view ends the tick chain, because no new message is
     * sent.
     */
    private static class PlaybackHandler extends Handler {
        private final WeakReference<K4LVideoTrimmer_1> trimmerRef;

        PlaybackHandler(K4LVideoTrimmer_1 trimmer) {
            trimmerRef = new WeakReference<>(trimmer);
        }

        @Override
        public void handleMessage(Message msg) {
            K4LVideoTrimmer_1 trimmer = trimmerRef.get();
            if (trimmer == null || trimmer.videoView == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    final long cTime = trimmer.mediaPlayer.getTime();

                    // Fills in the duration from the player's own length when no loader supplied
                    // one, so the total label and the seek-bar scale also work after loadVideo.
                    if (trimmer.videoDuration <= 0) {
                        trimmer.totalTimeText.setText(TimeFormat.formatTime(trimmer.mediaPlayer.getLength()));
                        trimmer.videoDuration = trimmer.mediaPlayer.getLength();
                        Log.d(TAG, "handleMessage: " + trimmer.mediaPlayer.getLength());

                    }
                    Message newMsg = obtainMessage(2);
                    trimmer.timeText.setText(TimeFormat.formatTime(cTime));

                    // Reschedules for the next whole second of media time: at cTime 2350 the delay
                    // is 650 ms, so the label changes close to second boundaries. The chain runs
                    // until removeMessages(2).
                    sendMessageDelayed(newMsg, 1000 - (cTime % 1000));
                    if (trimmer.videoDuration > 0) {
                        // Seek bar progress is on a 0–1000 scale: 30000 ms of a 120000 ms video
                        // gives 250.
                        long pos = 1000L * cTime / trimmer.videoDuration;
                        trimmer.seekBar.setProgress((int) (pos));

                    }
                    break;
            }
        }
    }

    /**
     * Player callbacks: the first Playing after loadVideo jumps to startTime, EndReached rewinds
     * by setting the media again and stops the tick, and every TimeChanged refreshes the UI.
     */
    private MediaPlayer.EventListener mediaEventListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {

            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    Log.d(TAG, "onEvent->Playing");
                    // One-shot flag set by loadVideo and cleared here, so later Playing events,
                    // such as after a pause, keep their position.
                    if (seekToStartOnPlay) {
                        seekToStartOnPlay = false;
                        mediaPlayer.setTime(startTime);
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    // Reloading pauses the player and resets its position, leaving it ready to
                    // play again from the start.
                    reloadMedia();
                    refreshState();
                    playbackHandler.removeMessages(2);
                    break;
                case MediaPlayer.Event.TimeChanged:
                    refreshState();
                    break;
            }
        }
    };

    /**
     * Lets VLC handle the aspect while the decoded size is still unknown; width and height are the
     * container size passed by updateSurfaceLayout. Modes 0 and 5 clear the forced ratio with
     * scale 0 or 1, modes 3, 4, 6 and 7 force a fixed ratio, modes 1 and 2 read the current video
     * track, and other modes change nothing.
     */
    private void applyVideoAspect(int width, int height) {
        switch (videoSizeMode) {

            case 0:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case 5:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
            case 3:
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            case 4:
                mediaPlayer.setAspectRatio("4:5");
                mediaPlayer.setScale(0);
                break;
            case 6:
                mediaPlayer.setAspectRatio("9:16");
                mediaPlayer.setScale(0);
                break;
            case 7:
                mediaPlayer.setAspectRatio("1:1");
                mediaPlayer.setScale(0);
                break;

            // realSize（原始）和surface（截取）需要根据（media获取视频信息）视频原来的长宽，然后与氛围长宽比较，再决定是否居中还是旋转90°
            case 2:

            // Mode 2 falls through to here; only mode 1 resizes the view, while mode 2 takes the
            // else branch. With no current track neither does anything.
            case 1:
                Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                if (vtrack != null) {
                    // A track stored turned by 90 degrees (LeftBottom or RightTop) is shown with
                    // width and height exchanged, so the swap keeps the ratio upright.
                    final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                            || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                    if (videoSizeMode == 1) {
                        int videoWidth = vtrack.width;
                        int videoHeight = vtrack.height;
                        if (videoSwapped) {
                            int v = videoWidth;
                            videoWidth = videoHeight;
                            videoHeight = v;
                        }
                        // Non-square pixels stretch the width: a 1440x1080 track with SAR 4:3
                        // becomes 1920 wide. The integer arithmetic multiplies first, then
                        // divides.
                        if (vtrack.sarNum != vtrack.sarDen)
                            videoWidth = videoWidth * vtrack.sarNum / vtrack.sarDen;
                        //view自定义属性自适应


                        //视频比例，视屏宽度原有比例。
                        float ratio = (float) videoWidth / videoHeight;
                        // 当前屏幕比例
                        float ratio_new = (float) width / height;
                        Log.d(TAG, "原来尺寸videoWidth == " + videoWidth + "原来尺寸videoHeight ==  " + videoHeight);


                        // The ratio comes from the video but the box is the container's current
                        // size, and the video's longer side keeps the container's extent: a
                        // 1080x1920 container and a 1920x1080 video give ratio 1.78, so height
                        // becomes 1080 / 1.78 = 607 and the view is 1080x607.
                        width = surfaceContainer.getWidth();
                        height = surfaceContainer.getHeight();
                        Log.d(TAG, "screenWidth == " + width + "screenHeight ==  " + height);

                        if (videoWidth > videoHeight) {
                            height = (int) (width / ratio);
                        } else {
                            width = (int) (height * ratio);
                        }

                        Log.d(TAG, "videoWidth == " + width + "videoHeight ==  " + height);

                        // The same params object is given to the subtitle surface, so both stay
                        // the same size.
                        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                        lp.width = width;
                        lp.height = height;
                        videoView.setLayoutParams(lp);
                        if (subtitlesSurface != null)
                            subtitlesSurface.setLayoutParams(lp);
                        videoView.invalidate();

                    } else {
                        mediaPlayer.setScale(0);
                        // Mode 2 forces the container's own ratio on VLC, exchanged for turned
                        // tracks, so the picture is drawn at the surface's shape.
                        mediaPlayer.setAspectRatio(!videoSwapped ? "" + width + ":" + height
                                : "" + height + ":" + width);
                    }
                }
                break;


        }
    }

    /**
     * Does not call initView, so no layout is inflated, the view fields stay null and no player is
     * created; only the attribute constructors set the view up.
     */
    public K4LVideoTrimmer_1(Context context) {
        super(context);
    }

    public K4LVideoTrimmer_1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Used for layout inflation; builds the children and the LibVLC player at once, but the player
     * is attached to its surface only by bindPlayer.
     */
    public K4LVideoTrimmer_1(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Order matters: the views are looked up first because initSeekBars registers the progress
     * bars as listeners and alignViewMargins reads thumb widths, and initPlayer inflates a surface
     * stub inside the inflated layout.
     */
    private void initView(Context context) {

        this.context = context;
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_time_line_1, this, true);


        seekBar = (SeekBar) findViewById(AppResources.IdRes.handlerTop);
        topProgressBar = (ProgressBarView) findViewById(AppResources.IdRes.topTimeVideoView);
        bottomProgressBar = (ProgressBarView) findViewById(AppResources.IdRes.bottomTimeVideoView);
        timeLineBar = (RangeSeekBarView) findViewById(AppResources.IdRes.timeLineBar);
        divideTimeLineBar = (RangeSeekBarView) findViewById(AppResources.IdRes.divide_timeLineBar);
        surfaceContainer = (RelativeLayout) findViewById(AppResources.IdRes.layout_surface_view);
        playButton = (ImageView) findViewById(AppResources.IdRes.icon_video_play);
        firstFrameView = (ImageView) findViewById(AppResources.IdRes.firstFrame);
        infoLayout = (RelativeLayout) findViewById(AppResources.IdRes.layout);
        trimmerLayout = (RelativeLayout) findViewById(AppResources.IdRes.trimmerView);


        timeLineView = (TimeLineView) findViewById(AppResources.IdRes.timeLineView);
        stateTimeText = (TextView) findViewById(AppResources.IdRes.textStateTime);
        lastTimeText = (TextView) findViewById(AppResources.IdRes.textLastTime);
        endTimeText = (TextView) findViewById(AppResources.IdRes.textEndTime);
        timeText = (TextView) findViewById(AppResources.IdRes.textTime);
        totalTimeText = (TextView) findViewById(AppResources.IdRes.videoAllTime);
        trimmerLoader = (AVLoadingIndicatorView) findViewById(AppResources.IdRes.trimmerAVI);
        videoLoader = (AVLoadingIndicatorView) findViewById(AppResources.IdRes.videoLoadeAVI);

        initSeekBars();
        alignViewMargins();


        initPlayer();


        playButton.setEnabled(true);
        touchView = (ImageView) findViewById(AppResources.IdRes.video_touch);


    }

    /**
     * First progress listener. Reaching or passing endTime pauses and rewinds to startTime, so
     * playback stops at the trim end; otherwise only the seek bar follows. Skipped when no video
     * view exists.
     */
    private void handleTimeChange(long currentTime) {
        if (videoView != null) {
            if (currentTime >= endTime) {
                mediaPlayer.pause();
                mediaPlayer.setTime(startTime);
                playButton.setImageResource(AppResources.DrawableRes.ic_play);

            } else {
                if (seekBar != null) {
                    setProgressBarPosition(currentTime);
                }
            }
        }

    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {

        //初始化libvlc
        ArrayList<String> options = new ArrayList<String>();
        options.add("-vvv"); // verbosity
        libVlc = new LibVLC(context, options);

        mediaPlayer = new MediaPlayer(libVlc);
        surfaceFrame = (FrameLayout) findViewById(AppResources.IdRes.video_surface_frame);
        // useSurfaceView is static and true, so the SurfaceView stub is used and the TextureView
        // branch runs only if that flag changes. A ViewStub can be inflated only once, so
        // initPlayer runs once per view.
        if (useSurfaceView) {
            ViewStub stub = (ViewStub) findViewById(AppResources.IdRes.surface_stub);
            surfaceView = (SurfaceView) stub.inflate();
            videoView = surfaceView;
        } else {
            ViewStub stub = (ViewStub) findViewById(AppResources.IdRes.texture_stub);
            textureView = (TextureView) stub.inflate();
            videoView = textureView;
        }

    }

    private void initSeekBars() {

        // refreshState walks this list in order: handleTimeChange first, then the two progress
        // bars, each receiving the time, the duration and the percent.
        progressListeners = new ArrayList<>();
        //视频进度回调
        progressListeners.add(new OnProgressVideoListener() {
            @Override
            public void updateProgress(int time, long max, float scale) {
                handleTimeChange(time);
            }
        });
        // ProgressBarView is used both as a progress listener and as a range listener, so each bar
        // is registered here and on timeLineBar below.
        progressListeners.add(topProgressBar);
        progressListeners.add(bottomProgressBar);

        //编辑头部头数据初始化
        timeLineBar.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
            @Override
            public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {

            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {

                // Both bars feed the same handler, which turns a thumb's percent into milliseconds
                // and seeks.
                onRangeSeekChanged(index, value);
            }

            @Override
            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // Hides the still preview once a drag begins, so the player's own frames show
                // while scrubbing.
                firstFrameView.setVisibility(GONE);
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // Releasing a thumb on the main bar resumes playback, while the divide bar's
                // release below pauses; that is the only behavioral difference between the two
                // bars' listeners.
                resumeAfterSeek();
            }
        });
        //编辑分割时间线头部数据初始化
        divideTimeLineBar.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
            @Override
            public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                onRangeSeekChanged(index, value);
            }

            @Override
            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                firstFrameView.setVisibility(GONE);
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                pauseAfterSeek();
            }
        });

        timeLineBar.addOnRangeSeekBarListener(topProgressBar);
        timeLineBar.setEnabled(false);
        timeLineBar.addOnRangeSeekBarListener(bottomProgressBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the 0–1000 progress back to milliseconds: progress 250 of a 120000 ms video
                // is 30000 ms.
                int recordVideoDuration = (int) (videoDuration * progress / 1000L);

                // Only user drags seek; setProgress calls from the tick and refreshState also land
                // here but are ignored, so updates do not loop back into seeks.
                if (fromUser) {
                    // Clamped to 0..videoDuration before seeking.
                    if (recordVideoDuration <= 0) {
                        recordVideoDuration = 0;
                    } else {
                        if (recordVideoDuration > videoDuration) {
                            recordVideoDuration = (int) videoDuration;
                        }
                    }
                    timeText.setText(TimeFormat.formatTime(recordVideoDuration));
                    mediaPlayer.setTime(recordVideoDuration);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 对齐view间的边距
     */
    private void alignViewMargins() {

        // Lines the seek bar's thumb center up with the range bar's inner thumb edges: with range
        // thumbs 40 px wide and a seek thumb 20 px wide, the seek bar gets 30 px side margins,
        // while the thumbnail strip and progress bars get the full 40 px. Only the first range
        // thumb's width is used, for both sides.
        int thumbDiff = timeLineBar.getThumbs().get(0).getThumbWidth();
        int thumbOffset = seekBar.getThumb().getMinimumWidth() / 2;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
        lp.setMargins(thumbDiff - thumbOffset, 0, thumbDiff - thumbOffset, 0);
        seekBar.setLayoutParams(lp);


        RelativeLayout.LayoutParams lp_time = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        lp_time.setMargins(thumbDiff, 0, thumbDiff, 1);
        timeLineView.setLayoutParams(lp_time);


        RelativeLayout.LayoutParams lp_progress = (RelativeLayout.LayoutParams) topProgressBar.getLayoutParams();
        lp_progress.setMargins(thumbDiff, 0, thumbDiff, 0);
        topProgressBar.setLayoutParams(lp_progress);

        RelativeLayout.LayoutParams lp_progress1 = (RelativeLayout.LayoutParams) bottomProgressBar.getLayoutParams();
        lp_progress1.setMargins(thumbDiff, 0, thumbDiff, 0);
        bottomProgressBar.setLayoutParams(lp_progress1);

    }


    /**
     * Nothing runs once the library is released or the player has no video output, so events
     * arriving after release return quietly.
     */
    private void refreshState() {
        if (mediaPlayer != null && mediaPlayer.getVLCVout() != null && libVlc != null && !libVlc.isReleased()) {

            // The media's parsed duration wins when known; otherwise the value from the loader or
            // the tick handler stays.
            if (mediaPlayer.getMedia() != null && mediaPlayer.getMedia().getDuration() > 0) {
                videoDuration = mediaPlayer.getMedia().getDuration();
            }

            // A getTime failure is printed and the previous currentTime is kept.
            try {
                currentTime = mediaPlayer.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateTimeLabels();
            setTimeVideo(currentTime);
            totalTimeText.setText(TimeFormat.formatTime(videoDuration));

            if (endThumbActive) {
                if (seekBar != null) {
                    setProgressBarPosition(currentTime);
                }
            } else {
                for (OnProgressVideoListener listener : progressListeners) {
                    // The percent is 0–100 as a float: 30000 of 120000 ms gives 25. With
                    // videoDuration still 0 the float division gives infinity or NaN instead of
                    // throwing.
                    listener.updateProgress((int) currentTime, videoDuration, currentTime * 100f / videoDuration);
                }
            }

            if (paused) {
                playButton.setImageResource(AppResources.DrawableRes.ic_play);
            } else if (mediaPlayer.isPlaying()) {
                playButton.setImageResource(AppResources.DrawableRes.ic_stop_play);
            } else {
                playButton.setImageResource(AppResources.DrawableRes.ic_play);
            }
        }
    }


    /**
     * Sizes two nested views from the container size and VLC's reported geometry: surfaceFrame
     * gets the display box for the current mode, and videoView gets that box enlarged to include
     * decoded padding. Runs from onNewVideoLayout, from surfaceFrame layout changes via
     * layoutUpdater, and from setVideoSize.
     */
    private void updateSurfaceLayout() {
        int sw = surfaceContainer.getWidth();
        int sh = surfaceContainer.getHeight();

        // sanity check
        if (sw * sh == 0) {
            // Before the first layout pass the container is 0x0, and the ratios below would divide
            // by zero, so nothing is set yet.
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // force surface buffer size
        mediaPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        // Until onNewVideoLayout reports a size, both views fill the container and VLC applies the
        // mode's ratio itself through applyVideoAspect.
        if (videoWidth * videoHeight == 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(lp);
            lp = surfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(lp);
            applyVideoAspect(sw, sh);
            return;
        }

        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            /* We handle the placement of the video using Android View LayoutParams */
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        double dw = sw;
        double dh = sh;
        final boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        // swap the display size when it does not match the screen orientation
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            // The container is measured as it stands; when its shape disagrees with the device
            // orientation the sides are exchanged, so a 1920x1080 container while the
            // configuration says portrait is treated as 1080x1920.
            dw = sh;
            dh = sw;
        }

        // compute the aspect ratio
        double ar, vw;
        // Source ratio from the visible area, widened by SAR when pixels are not square: visible
        // 720x576 with SAR 16:15 gives vw 768 and ar 1.333.
        if (sarDenominator == sarNumerator) {
            vw = visibleWidth;
            ar = (double) visibleWidth / visibleHeight;
        } else {
            vw = (double) visibleWidth * sarNumerator / sarDenominator;
            ar = vw / visibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        // Fit modes (0, 3, 4, 6, 7) shrink one side so the box fits inside the display: display
        // 1080x1920 (dar 0.5625) with ar 1.78 gives dh = 1080 / 1.78, about 607, and a 1080x607
        // frame. Modes 3, 4, 6 and 7 replace ar with a fixed ratio first.
        switch (videoSizeMode) {
            case 0:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                sw = 0;
                sh = 0;
                break;
            // Mode 1 inverts the test and grows one side so the box covers the display, then also
            // sets sw or sh from the visible ratio, so lp takes sw and sh instead of the box. A
            // 1080x1920 container with a landscape ar of 1.78 gives a 3413x1920 frame and a
            // 1080x607 view.
            case 1:
                if (dar >= ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                if (visibleWidth > visibleHeight) {
                    sh = (int) ((float) sw / ar);
                } else {
                    sw = (int) ((float) sh * ar);
                }
                break;
            // Mode 2 keeps the possibly exchanged display size, so the frame matches the
            // container.
            case 2:
                sw = 0;
                sh = 0;
                break;
            case 3:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                sw = 0;
                sh = 0;
                break;
            case 4:
                ar = 4.0 / 5.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                sw = 0;
                sh = 0;
                break;
            // Mode 5 uses the video's own visible size in pixels, with SAR applied, whatever the
            // container's size.
            case 5:
                dh = visibleHeight;
                dw = vw;
                sw = 0;
                sh = 0;
                break;
            case 6:
                ar = 9.0 / 16.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                sw = 0;
                sh = 0;
                break;
            case 7:
                ar = 1;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                sw = 0;
                sh = 0;
                break;
            default:
                sw = 0;
                sh = 0;
                break;
        }

        // Only mode 1 sizes the view above. The others leave sw and sh at 0 and size it from the
        // frame, enlarged by any decoded part that lies outside the visible area.
        lp.width = sw != 0 ? sw : (int) Math.ceil(dw * videoWidth / visibleWidth);
        // Example: decoded height 1088 with visible 1080 and dh 607.5 gives ceil(612.0) = 612, so
        // the view is 612 tall while the frame is 607.
        lp.height = sh != 0 ? sh : (int) Math.ceil(dh * videoHeight / visibleHeight);
        videoView.setLayoutParams(lp);
        if (subtitlesSurface != null)
            subtitlesSurface.setLayoutParams(lp);

        // surfaceFrame gets the display box rounded down.
        lp = surfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surfaceFrame.setLayoutParams(lp);

        videoView.invalidate();
        if (subtitlesSurface != null)
            subtitlesSurface.invalidate();
    }

    /**
     * Thumb values are percentages in integer math: startTime 30000 and endTime 90000 of 120000
     * give 25 and 75. handleTimeChange with startTime then moves the seek bar to the start. Does
     * nothing until a duration is known.
     */
    private void updateRangeSeekPositions() {

        if (videoDuration != 0L) {
            timeLineBar.setThumbValue(0, startTime * 100L / videoDuration);
            timeLineBar.setThumbValue(1, endTime * 100L / videoDuration);
            handleTimeChange(startTime);
            timeLineBar.refreshThumbs();
        }


    }

    /**
     * The labels show the start, the trimmed length and the end, each in milliseconds formatted by
     * TimeFormat.
     */
    private void updateTimeLabels() {
        stateTimeText.setText(TimeFormat.formatTime(startTime));
        lastTimeText.setText(TimeFormat.formatTime(endTime - startTime));
        endTimeText.setText(TimeFormat.formatTime(endTime));
    }

    private void setTimeVideo(long position) {
        timeText.setText(TimeFormat.formatTime(position));
    }

    /**
     * 获取某时间下的图片帧
     *
     * @param timeMs 时间(毫秒)
     */
    public Bitmap getFrameAtTime(long timeMs) throws IOException {
        // A fresh retriever per call, freed in finally even when decoding throws. The time is
        // converted to microseconds, and OPTION_CLOSEST_SYNC returns the nearest sync frame, which
        // can differ from timeMs. It reads the static videoUrl, so it shows the last video loaded
        // by any instance.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(getContext(), Uri.parse(videoUrl));
            return mediaMetadataRetriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever
                    .OPTION_CLOSEST_SYNC);
        } finally {
            mediaMetadataRetriever.release();
        }
    }

    /**
     * Pausing stops the tick chain; starting queues a tick first, then applies playbackRate and
     * plays.
     */
    public void togglePlayPause() {

        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageResource(AppResources.DrawableRes.ic_play);
                playbackHandler.removeMessages(2);
            } else {
                playbackHandler.sendEmptyMessage(2);
                mediaPlayer.setRate(playbackRate);
                mediaPlayer.play();


                // Starting clears both flags, so refreshState shows the stop icon and drives the
                // progress listeners again.
                paused = false;
                endThumbActive = false;


                playButton.setImageResource(AppResources.DrawableRes.ic_stop_play);
                firstFrameView.setVisibility(GONE);
                if (videoLoader != null) {
                    videoLoader.hide();
                }

            }


        }
    }

    /**
     * 编辑seekBar状态改变
     *
     * @param index 左（0）或者右（1）编辑状态
     */
    public void onRangeSeekChanged(int index, float value) {


        // value is a percent from 0 to 100: 25 of a 120000 ms video is 30000 ms. The player seeks
        // there and stays marked paused while dragging.
        currentTime = (int) (videoDuration * value / 100L);
        mediaPlayer.setTime(currentTime);
        paused = true;
        // Index 0 moves the start and 1 the end; any other index only seeks.
        switch (index) {
            case 0:
                startTime = currentTime;
                endThumbActive = false;
                break;
            case 1:
                endTime = currentTime;
                endThumbActive = true;
                break;
        }
        refreshState();
        // The listener gets the bounds after every drag step, not only on release.
        if (videoListener != null) {
            videoListener.onVideoEditFinished(startTime, endTime);

        }

    }


    /**
     * 加载视频，重置实时显示时间段
     */
    public void loadVideo(String url, long timeStart, long timeEnd) {

        // The bounds are taken as given; videoDuration is left untouched and is filled later by
        // the tick or by the media's duration.
        videoUrl = "file://" + url;
        Log.i("caonima", "SAMPLE_URL_3 : " + videoUrl);
        this.startTime = (int) timeStart;
        this.endTime = (int) timeEnd;


        // Set before reloadMedia so the first Playing event jumps to startTime.
        seekToStartOnPlay = true;
        reloadMedia();
        // The preview frame is shown only when the video loader view exists; a failure to grab it
        // is ignored and leaves the preview as it was.
        if (videoLoader != null) {
            videoLoader.hide();
            try {
                if (!mediaPlayer.isPlaying()) {
                    firstFrameView.setVisibility(VISIBLE);
                    firstFrameView.setImageBitmap(getFrameAtTime(startTime));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 加载视频，分装进度
     */
    public void loadVideoDuration(String url, Long videoDuration) {
        Log.d(TAG, "=====path" + url + " videoDuration = " + videoDuration);

        videoUrl = "file://" + url;
        Log.i("caonima", "SAMPLE_URL_1 : " + videoUrl);
        // Resets the range to the whole video: startTime 0 and endTime equal to the given
        // duration, which also becomes videoDuration, so the thumbs sit at 0 and 100.
        this.startTime = 0;
        this.endTime = videoDuration;
        this.videoDuration = videoDuration;
        reloadMedia();
        updateRangeSeekPositions();
        // The loaders show first, so that the branches below can hide them.
        if (trimmerLoader != null) {
            trimmerLoader.show();
        }
        if (videoLoader != null) {
            videoLoader.show();
        }
        // trimmerEnabled comes from setVideoTrimerViewVisibility, so that call has to come first
        // to skip thumbnail loading.
        if (trimmerEnabled) {
            // The extension check is case-sensitive; mpg and vob files get no thumbnail strip and
            // their loaders are hidden at once.
            if (FileUtils.getExtension(url).equals("mpg") || FileUtils.getExtension(url).equals("vob")) {
                Log.i("caonima", "狗币 : 尼玛");
                if (trimmerLoader != null) {
                    trimmerLoader.hide();

                }
                if (videoLoader != null) {
                    videoLoader.hide();
                }
            } else {
                timeLineView.setVideo(Uri.parse(url));
                timeLineView.setmOnTimeLineViewLoadFinishListener(new TimeLineView.OnLoadFinishListener() {
                    @Override
                    public void onLoadFinish(Context context, boolean isSuccess) {
                        Log.i("caonima", "finish : " + isSuccess);
                        if (!isSuccess) {
                            Toast.makeText(context, "获取缩略图失败", Toast.LENGTH_SHORT).show();
                        }
                        if (trimmerLoader != null) {
                            trimmerLoader.hide();
                        }
                        if (videoLoader != null) {
                            videoLoader.hide();
                        }
                        playButton.setImageResource(AppResources.DrawableRes.ic_play);
                        // Shows the start frame only while the player is not playing, so a video
                        // started in the meantime is not covered.
                        try {
                            if (!mediaPlayer.isPlaying()) {
                                firstFrameView.setVisibility(VISIBLE);
                                firstFrameView.setImageBitmap(getFrameAtTime(startTime));
                            }
                        } catch (Exception e) {

                        }
                    }
                });

            }

        }


    }

    /**
     * Starts playback like togglePlayPause but queues no tick, so the time text then updates only
     * through TimeChanged events.
     */
    public void play() {

        if (mediaPlayer != null) {
            mediaPlayer.setRate(playbackRate);
            mediaPlayer.play();

            paused = false;
            endThumbActive = false;


            playButton.setImageResource(AppResources.DrawableRes.ic_stop_play);
            firstFrameView.setVisibility(GONE);
            if (videoLoader != null) {
                videoLoader.hide();
            }

        }
    }

    /**
     * create and set media
     */
    protected void reloadMedia() {
        // Needs a URL and a player. Pauses and rewinds first, then builds a new Media from
        // videoUrl and sets it; the local Media reference is released after setMedia, and failures
        // are only logged.
        if ((!TextUtils.isEmpty(videoUrl)) && mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                mediaPlayer.setPosition(0.0f);
                final Media media = new Media(libVlc, Uri.parse(videoUrl));
                mediaPlayer.setMedia(media);
                media.release();
            } catch (Exception e) {
                Log.d(TAG, "重新创建");
            }
        }
    }

    /**
     * 将播放器绑定到视图并设置监听
     */
    public void bindPlayer() {

        // The surface chosen in initPlayer is handed to VLC, and attachViews with this registers
        // onNewVideoLayout for size reports.
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        if (surfaceView != null) {
            vlcVout.setVideoView(surfaceView);
            if (subtitlesSurface != null)
                vlcVout.setSubtitlesView(subtitlesSurface);
        } else {
            vlcVout.setVideoView(textureView);
        }
        vlcVout.attachViews(this);

        mediaPlayer.setEventListener(mediaEventListener);
        // Layout changes are coalesced: each one drops a queued layoutUpdater and posts a new one,
        // so a burst of changes runs updateSurfaceLayout once on the next loop.
        if (layoutChangeListener == null) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        handler.removeCallbacks(layoutUpdater);
                        handler.post(layoutUpdater);
                    }
                }
            };
        }

        surfaceFrame.addOnLayoutChangeListener(layoutChangeListener);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        // An empty click listener still marks the overlay clickable, so taps on it are consumed
        // and do not reach the views below.
        touchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Shows the frame at startTime while the player is not playing, and frameShown records
        // that it was set; errors leave the preview as it was.
        try {
            if (!mediaPlayer.isPlaying()) {
                firstFrameView.setVisibility(VISIBLE);
                firstFrameView.setImageBitmap(getFrameAtTime(startTime));
                frameShown = true;
            }
        } catch (Exception e) {

        }


    }

    /**
     * This method detach VLC media player from the view.
     */
    public void detach() {
        // Undoes bindPlayer: removes the layout listener, pauses, detaches VLC's views and drops
        // queued layout and tick work. An exception is printed and skips the remaining steps in
        // the try.
        if (layoutChangeListener != null) {
            surfaceFrame.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();


                mediaPlayer.getVLCVout().detachViews();
                playButton.setImageResource(AppResources.DrawableRes.ic_play);
                handler.removeCallbacks(layoutUpdater);
                playbackHandler.removeMessages(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 隐藏第一帧预览图，显示播放按钮
     */
    public void hideFirstFrame() {
        // paused makes refreshState keep the play icon even while the player is running.
        firstFrameView.setVisibility(GONE);
        paused = true;
        playButton.setImageResource(AppResources.DrawableRes.ic_play);
    }


    public void pauseAfterSeek() {

        // An exception returns before any state changes.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            return;
        }

        paused = true;
        refreshState();
        Log.d(TAG, "############# = 滑动结束");
        playButton.setImageResource(AppResources.DrawableRes.ic_play);
    }

    /**
     * Duration in milliseconds as this class tracks it, from the loader, the tick handler or the
     * media.
     */
    public long getVideoDuration() {
        return videoDuration;
    }

    /**
     * Asks the player directly, unlike getVideoDuration.
     */
    public long getVideoLength() {
        return mediaPlayer.getLength();
    }

    /**
     * Resumes after a drag on the main bar; pending tick messages are removed before one is sent,
     * so only one tick chain runs.
     */
    public void resumeAfterSeek() {

        try {

            mediaPlayer.play();

        } catch (Exception e) {
            return;
        }

        paused = false;
        endThumbActive = false;
        refreshState();
        playbackHandler.removeMessages(2);
        playbackHandler.sendEmptyMessage(2);


        playButton.setImageResource(AppResources.DrawableRes.ic_stop_play);
    }

    /**
     * 释放
     */
    public void release() {
        try {
            // A queued tick reads the player, so it is dropped first. The library is released
            // before the player. The player reference is then cleared, and refreshState checks
            // isReleased before touching either.
            playbackHandler.removeMessages(2);
            if (libVlc != null) {
                libVlc.release();
            }
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.pause();

                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            // The thumbnail strip is released too; the outer catch swallows any error.
            if (timeLineView != null) {
                timeLineView.release();
            }
        } catch (Exception e) {

        }


    }

    /**
     * VLC reports the decoded size, the visible size and the sample aspect ratio here whenever the
     * video layout changes; the values are stored before updateSurfaceLayout reads them.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        this.videoWidth = width;
        this.videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNumerator = sarNum;
        this.sarDenominator = sarDen;
        updateSurfaceLayout();
    }

    /**
     * Starts playback, then seeks, and reports the current bounds to the listener; no tick is
     * queued and endThumbActive is left as it was.
     */
    public void setCurrentTimePlay(long currentTimePlay) {
        this.currentTime = currentTimePlay;
        mediaPlayer.play();
        mediaPlayer.setTime(currentTime);
        paused = false;

        refreshState();

        if (videoListener != null) {
            videoListener.onVideoEditFinished(startTime, endTime);

        }
        playButton.setImageResource(AppResources.DrawableRes.ic_stop_play);

    }

    /**
     * Converts seconds to milliseconds: 15 becomes 15000.
     */
    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration * 1000;
    }


    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        this.videoListener = onK4LVideoListener;

    }


    /**
     * Same 0–1000 scale as the tick handler; does nothing while the duration is unknown.
     */
    public void setProgressBarPosition(long currentTime) {
        if (videoDuration > 0) {
            long pos = 1000L * currentTime / videoDuration;
            seekBar.setProgress((int) (pos));
        }
    }


    /**
     * 0 shows only the main bar, 2 hides both, any other value shows only the divide bar.
     */
    public void setRangeSeekBarStyle(int style) {
        if (style == 0) {
            divideTimeLineBar.setVisibility(GONE);
            timeLineBar.setVisibility(VISIBLE);
        } else if (style == 2) {
            divideTimeLineBar.setVisibility(GONE);
            timeLineBar.setVisibility(GONE);

        } else {
            divideTimeLineBar.setVisibility(VISIBLE);
            timeLineBar.setVisibility(GONE);
        }
    }

    public void setRate(float rate) {

        this.playbackRate = rate;
    }

    /**
     * @param rotationValue 旋转角度
     */
    @Override
    public void setRotation(float rotationValue) {
        super.setRotation(rotationValue);
        RelativeLayout rl_jindu = (RelativeLayout) findViewById(AppResources.IdRes.rl_jindu);
        rl_jindu.setRotation(rotationValue);
    }

    /**
     * Also pauses a playing video directly; paused stays unchanged and no tick is removed.
     */
    public void setVideoInformationVisibility(boolean visible) {
        infoLayout.setVisibility(visible ? VISIBLE : GONE);
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {

        }

    }

    /**
     * The mode is static, so the change reaches every instance; this one is laid out again at
     * once, which returns early while the container has no size.
     */
    public void setVideoSize(int videoSize) {
        videoSizeMode = videoSize;
        updateSurfaceLayout();
    }

    /**
     * Also stores the flag read by loadVideoDuration, and the info layout follows the same flag.
     */
    public void setVideoTrimerViewVisibility(boolean trimmer) {
        trimmerLayout.setVisibility(trimmer ? VISIBLE : GONE);
        infoLayout.setVisibility(!trimmer ? GONE : VISIBLE);
        trimmerEnabled = trimmer;
    }

    public void setVolume(int volume) {
        mediaPlayer.setVolume(volume);
    }

    /**
     * Only stores the value; refreshState replaces it with the player's time on its next run.
     */
    public void setmCurrentPosition(long currentPosition) {
        this.currentTime = currentPosition;
    }
}
