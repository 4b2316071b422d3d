/*
 * Plays a local video through LibVLC on a TextureView and lets the user drag the two thumbs of a
 * range seek bar to choose trim bounds, which it reports to an edit listener. The three-argument
 * constructor inflates the layout, wires the seek and progress listeners, aligns margins and
 * creates the player. setVideo then loads a file and resets the range, and attachPlayer must run
 * before playback to connect VLC output, events and click handlers; detachPlayer undoes it. Player
 * TimeChanged events drive updateUi, which pushes the current time to texts, progress bars and the
 * seek bar, and reaching endTime pauses and rewinds to startTime. Video sizes reported by VLC,
 * combined with the static scaleType, decide how updateVideoLayout sizes the video view and its
 * clipping frame.
 */
package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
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
import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.AppResources;
import life.knowledge4.videotrimmer.utils.FileUtils;
import life.knowledge4.videotrimmer.utils.TimeFormat;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnProgressVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnRangeSeekBarListener;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * A custom view containing a video player and
 * a timeline with pointers that the user can drag
 * in order to make the bounds of the video trimmer.
 */

public class SizeK4LVideoTrimmer extends FrameLayout implements IVLCVout.OnNewVideoLayoutListener {


    private static final String TAG = SizeK4LVideoTrimmer.class.getSimpleName();
    public TimeLineView timeLineView;
    /**
     * videoUrl and scaleType are static, so every instance shares them. Each instance has its own
     * player, released with LibVLC when the view leaves its window.
     */
    private static String videoUrl = null;
    /**
     * Selects the sizing mode used by applyAspectRatio and updateVideoLayout, values 0 to 7; value
     * 2 has a branch only in applyAspectRatio, so in updateVideoLayout it leaves the frame at the
     * surface size.
     */
    private static int scaleType = 1;
    private Context context;
    private MediaPlayer mediaPlayer = null;
    private FrameLayout surfaceFrame = null;
    private SurfaceView surfaceView = null;
    private SurfaceView subtitlesView = null;
    private TextureView textureView = null;
    /**
     * The view VLC draws into; surfaceView and subtitlesView are never assigned in this class, so
     * this is always the TextureView from initPlayer.
     */
    private View videoView = null;
    /**
     * Bound to the looper of the thread that constructs the view, so posted layout runnables run
     * there.
     */
    private final Handler handler = new Handler();
    private View.OnLayoutChangeListener layoutChangeListener = null;
    private LibVLC libVlc = null;

    private RangeSeekBarView rangeSeekBar;
    private RangeSeekBarView divideRangeSeekBar;
    private RelativeLayout surfaceLayout;//surface上层RelativeLayout
    private ProgressBarView topTimeProgressBar;
    private ProgressBarView bottomTimeProgressBar;
    private ImageView playIcon, firstFrameView;
    private RelativeLayout videoInfoLayout;
    private RelativeLayout trimmerLayout;
    private TextView stateTimeText, lastTimeText, endTimeText, timeText, allTimeText;
    private List<OnProgressVideoListener> progressListeners;
    private OnK4LVideoListener editListener;

    /**
     * Decoded size, visible size and sample aspect ratio from the last onNewVideoLayout; they stay
     * zero until VLC reports, which updateVideoLayout treats as unknown size.
     */
    private int videoHeight = 0, videoWidth = 0, sarDen = 0, sarNum = 0, visibleWidth = 0, visibleHeight = 0;

    /**
     * Durations and times in this class are in milliseconds; videoDuration starts from setVideo
     * and is replaced by the media's own duration once that is positive.
     */
    private long maxDuration, videoDuration = 0;
    private long startTime = 0;
    private long endTime = 0;
    private long currentTime = 0;

    private boolean trimmerVisible = true;
    /**
     * isEndSeek is set after the end thumb is dragged and makes updateUi move only the seek bar,
     * skipping the endTime check; isSeeking keeps the play icon shown. togglePlayback clears both.
     */
    private boolean isEndSeek = false, isSeeking = false;
    private boolean pendingSeekToStart = false; // true 表示 VLC 开始播放后需要 seek 到 startTime
    private SeekBar seekBar;
    private AVLoadingIndicatorView trimmerLoadingIndicator, videoLoadingIndicator;
    private RelativeLayout progressLayout;
    private float playbackRate = 1.0f;//记录加减倍播放 1.0f标准速度
    private ImageView touchIcon;//用来处理点击屏幕

    /**
     * Unlike the other two constructors, this one does not call initView, so no layout is inflated
     * and no player is created.
     */
    public SizeK4LVideoTrimmer(Context context) {
        super(context);
    }

    public SizeK4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeK4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Order matters: the child views must be found before initListeners registers the progress
     * bars, alignSeekBarMargins reads thumb widths, and initPlayer inflates the texture stub.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_time_line_1, this, true);
        seekBar = findViewById(AppResources.IdRes.handlerTop);
        topTimeProgressBar = findViewById(AppResources.IdRes.topTimeVideoView);
        bottomTimeProgressBar = findViewById(AppResources.IdRes.bottomTimeVideoView);
        rangeSeekBar = findViewById(AppResources.IdRes.timeLineBar);
        divideRangeSeekBar = findViewById(AppResources.IdRes.divide_timeLineBar);
        surfaceLayout = findViewById(AppResources.IdRes.layout_surface_view);
        playIcon = findViewById(AppResources.IdRes.icon_video_play);
        firstFrameView = findViewById(AppResources.IdRes.firstFrame);
        videoInfoLayout = findViewById(AppResources.IdRes.layout);
        trimmerLayout = findViewById(AppResources.IdRes.trimmerView);
        timeLineView = findViewById(AppResources.IdRes.timeLineView);
        stateTimeText = findViewById(AppResources.IdRes.textStateTime);
        lastTimeText = findViewById(AppResources.IdRes.textLastTime);
        endTimeText = findViewById(AppResources.IdRes.textEndTime);
        timeText = findViewById(AppResources.IdRes.textTime);
        allTimeText = findViewById(AppResources.IdRes.videoAllTime);
        trimmerLoadingIndicator = findViewById(AppResources.IdRes.trimmerAVI);
        videoLoadingIndicator = findViewById(AppResources.IdRes.videoLoadeAVI);
        initListeners();
        alignSeekBarMargins();
        initPlayer();
        playIcon.setEnabled(true);
        touchIcon = findViewById(AppResources.IdRes.video_touch);
        progressLayout = findViewById(AppResources.IdRes.rl_jindu);
    }

    /**
     * Called with the playhead in ms by the first progress listener. At or past endTime it pauses
     * and jumps back to startTime; for start 2000 and end 8000, a tick at 8010 pauses and sets the
     * time to 2000. Earlier ticks only move the seek bar.
     */
    private void onProgressUpdate(long timervalue) {
        if (videoView == null) {
            return;
        }
        if (timervalue >= endTime) {
            mediaPlayer.pause();
            mediaPlayer.setTime(startTime);
            playIcon.setImageResource(AppResources.DrawableRes.ic_play);
        } else {
            if (seekBar != null)
                setProgressBarPosition(timervalue);
        }
    }


    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // "-vvv" asks LibVLC for verbose logging.
        final ArrayList<String> args = new ArrayList<>();
        args.add("-vvv");
        libVlc = new LibVLC(context, args);
        mediaPlayer = new MediaPlayer(libVlc);
        surfaceFrame = findViewById(AppResources.IdRes.video_surface_frame);

        // Inflating the ViewStub replaces it in the hierarchy with the TextureView, so this can
        // run only once per instance.
        textureView = (TextureView) ((ViewStub) findViewById(AppResources.IdRes.texture_stub)).inflate();
        videoView = textureView;
    }

    /**
     * Registered on the player in attachPlayer. TimeChanged refreshes the UI; EndReached reloads
     * the same media so the player stops at position 0, ready to play again.
     */
    private MediaPlayer.EventListener mediaEventListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    Log.d(TAG, "onEvent->Playing");
                    if (pendingSeekToStart) {
                        pendingSeekToStart = false;
                        mediaPlayer.setTime(startTime);
                    }
                    break;
                case MediaPlayer.Event.TimeChanged:
                    updateUi();
                    break;
                case MediaPlayer.Event.EndReached:
                    recreateMedia();
                    updateUi();
                    break;
            }
        }
    };

    /**
     * Receives the surface size. Mode 1 sizes the view itself to fit surfaceLayout; mode 2 and the
     * fixed ratios instead hand VLC an aspect string and let it scale inside a full-size view.
     */
    private void applyAspectRatio(int width, int height) {
        switch (scaleType) {
            case 0:
                //原始播放按比例拉升
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case 1:
            case 2: {
                Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                if (vtrack == null) return;

                // These two orientations are treated as transposed, so the track's width and
                // height are swapped before computing ratios.
                final boolean videoSwapped =
                    vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                            || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (scaleType == 1) {
                    int vw = videoSwapped ? vtrack.height : vtrack.width;
                    int vh = videoSwapped ? vtrack.width : vtrack.height;
                    // Non-square pixels widen or narrow the width: 720 wide with a sample ratio of
                    // 16:15 becomes 768.
                    if (vtrack.sarNum != vtrack.sarDen)
                        vw = vtrack.sarNum * vw / vtrack.sarDen;
                    float ar = vw / (float) vh;
                    float dar = width / (float) height;
                    Log.d(TAG, "原来尺寸videoWidth == " + vw + "原来尺寸videoHeight ==  " + vh);
                    int videoWidth;
                    int videoHeight;
                    int ww = surfaceLayout.getWidth();
                    int wh = surfaceLayout.getHeight();
                    Log.d(TAG, "screenWidth == " + ww + "screenHeight ==  " + wh);
                    // Landscape video fills the layout width and portrait fills its height; a
                    // 1920x1080 video in a 1080-wide layout gives ar 1.777 and a view of 1080x607.
                    if (vw > vh) {
                        videoHeight = (int) ((float) ww / ar);
                        videoWidth = ww;
                    } else {
                        videoWidth = (int) ((float) wh * ar);
                        videoHeight = wh;
                    }
                    Log.d(TAG, "videoWidth == " + videoWidth + "videoHeight ==  " + videoHeight);
                    ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                    lp.width = videoWidth;
                    lp.height = videoHeight;
                    videoView.setLayoutParams(lp);
                    if (subtitlesView != null)
                        subtitlesView.setLayoutParams(lp);
                    videoView.invalidate();
                } else {
                    mediaPlayer.setScale(0);
                    // For a transposed track the string is built as height:width so the ratio
                    // matches the displayed picture.
                    mediaPlayer.setAspectRatio(videoSwapped ?  "" + height + ":" + width : "" + width + ":" + height);
                }
                break;
            }
            case 3:  //"16:9"
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            case 4:
                //"4:5"
                mediaPlayer.setAspectRatio("4:5");
                mediaPlayer.setScale(0);
                break;
            case 5:
                //原始尺寸
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
            case 6:
                //"9:16"
                mediaPlayer.setAspectRatio("9:16");
                mediaPlayer.setScale(0);
                break;
            case 7: //"1:1"
                mediaPlayer.setAspectRatio("1:1");
                mediaPlayer.setScale(0);
                break;
        }
    }

    /**
     * The first progress listener feeds onProgressUpdate, the two time progress bars follow it.
     * Both range bars share the same seek handlers, but only rangeSeekBar also forwards thumb
     * moves to the time progress bars.
     */
    private void initListeners() {
        /**添加播放过程监听**/
        progressListeners = new ArrayList<>();
        progressListeners.add(new OnProgressVideoListener() {
            @Override
            public void updateProgress(int time, long max, float scale) {
                onProgressUpdate(time);
            }
        });
        progressListeners.add(topTimeProgressBar);
        progressListeners.add(bottomTimeProgressBar);

        rangeSeekBar.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
            @Override
            public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
                //什么也不做
            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                onRangeSeek(index, value);
            }

            @Override
            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                firstFrameView.setVisibility(GONE);
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                onSeekFinished();

            }
        });

        divideRangeSeekBar.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
            @Override
            public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
                //什么也不做
            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                onRangeSeek(index, value);
            }

            @Override
            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                firstFrameView.setVisibility(GONE);
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                onSeekFinished();
            }
        });
        rangeSeekBar.addOnRangeSeekBarListener(topTimeProgressBar);
        rangeSeekBar.addOnRangeSeekBarListener(bottomTimeProgressBar);

    }

    /**
     * Indents the timeline and progress bars by the range thumb's width so they start where the
     * thumbs do, and indents the seek bar by half its own thumb less; with a 30 px range thumb and
     * a 20 px seek thumb, the seek bar gets 20 px and the rest 30 px.
     */
    private void alignSeekBarMargins() {

        int progressBarMargin = rangeSeekBar.getThumbs().get(0).getThumbWidth();
        int seekBarThumbSize = seekBar.getThumb().getMinimumWidth() / 2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();

        lp.setMargins(progressBarMargin - seekBarThumbSize, 0, progressBarMargin - seekBarThumbSize, 0);
        seekBar.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        lp.setMargins(progressBarMargin, 0, progressBarMargin, 1);
        timeLineView.setLayoutParams(lp);


        lp = (RelativeLayout.LayoutParams) topTimeProgressBar.getLayoutParams();
        lp.setMargins(progressBarMargin, 0, progressBarMargin, 0);
        topTimeProgressBar.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) bottomTimeProgressBar.getLayoutParams();
        lp.setMargins(progressBarMargin, 0, progressBarMargin, 0);
        bottomTimeProgressBar.setLayoutParams(lp);


    }

    /**
     * Reads the playhead and refreshes the texts, the progress bars or seek bar, and the play
     * icon; it returns at once after the player has been released.
     */
    private void updateUi() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer != null && mediaPlayer.getMedia() != null) {
            if (mediaPlayer.getMedia().getDuration() > 0) {
                videoDuration = mediaPlayer.getMedia().getDuration();
            }

        }

        currentTime = mediaPlayer.getTime();
        updateTimeTexts();
        setTimeVideo(currentTime);
        allTimeText.setText(TimeFormat.formatTime(videoDuration));
        // While the end thumb was last dragged, only the seek bar moves; the listeners, including
        // the endTime pause in onProgressUpdate, are skipped until playback is toggled.
        if (isEndSeek) {
            if (seekBar != null)
                setProgressBarPosition(currentTime);

        } else {
            for (OnProgressVideoListener listener : progressListeners) {
                listener.updateProgress((int) currentTime, videoDuration, currentTime * 100f / videoDuration);
            }
        }

        // onRangeSeek briefly plays before pausing, so isSeeking keeps the play icon instead of
        // the stop icon during that moment.
        if (isSeeking) {
            playIcon.setImageResource(AppResources.DrawableRes.ic_play);
        } else if (mediaPlayer.isPlaying()) {
            playIcon.setImageResource(AppResources.DrawableRes.ic_stop_play);
        } else {
            playIcon.setImageResource(AppResources.DrawableRes.ic_play);
        }

    }

    /**
     * Sizes the video view and the frame that clips it. VLC is told the surfaceLayout size; if the
     * video size is unknown it fills the frame and defers to applyAspectRatio, otherwise it
     * computes a display box dw by dh for the current scaleType.
     */
    private void updateVideoLayout() {
        final int sw = surfaceLayout.getWidth();
        final int sh = surfaceLayout.getHeight();
        // sanity check
        if (sw * sh == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }
        mediaPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        if (videoWidth * videoHeight == 0) {
            /* Video size not known yet: fill the frame and let the player scale */
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(lp);
            lp = surfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(lp);
            applyAspectRatio(sw, sh);
            return;
        }
        // When the view already fills its parent, VLC's own ratio and scale are reset so that only
        // the LayoutParams below place the picture.
        if ((lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT)) {
            /* We handle the placement of the video using Android View LayoutParams */
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        double dw = sw, dh = sh;
        final boolean isPortrait = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;

        // Swaps the box when the surface shape disagrees with the configured orientation:
        // 1920x1080 reported in portrait becomes dw 1080, dh 1920.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // compute the aspect ratio
        double ar, vw;
        // ar is the visible picture's display ratio, with the width stretched by the sample ratio
        // when pixels are not square.
        if (sarDen == sarNum) {
            vw = visibleWidth;
            ar = (double) visibleWidth / visibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = (double) visibleWidth * sarNum / sarDen;
            ar = vw / visibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        // video view size; set by scaleType 1 only, and sized from the frame below otherwise
        int width = 0;
        int height = 0;
        // Mode 0 fits inside the box: for dw 1080, dh 1920 and ar 1.777, dar is 0.5625, so dh
        // shrinks to 607. Mode 1 grows the box to cover it instead and also fixes the view size,
        // 1080x607 for the same input. Modes 3, 4, 6 and 7 fit a fixed ratio, and mode 5 uses the
        // visible size.
        switch (scaleType) {
            case 0:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 1:
                if (dar >= ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                if (visibleWidth > visibleHeight) {
                    width = sw;
                    height = (int) ((float) sw / ar);
                } else {
                    width = (int) ((float) sh * ar);
                    height = sh;
                }
                break;
            case 3: //"16:9"
                ar = (double) 16 / 9;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 6: // "9:16"
                ar = (double) 9 / 16;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 7: // "1:1"
                ar = 1.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 4:
                ar = (double) 4 / (double) 5;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 5:
                /* Original size*/
                dh = visibleHeight;
                dw = vw;
                break;

        }

        // set display size; the frame's size, enlarged by any decoded part outside the visible area
        lp.width = width != 0 ? width : (int) Math.ceil(dw * videoWidth / visibleWidth);
        lp.height = height != 0 ? height : (int) Math.ceil(dh * videoHeight / visibleHeight);
        videoView.setLayoutParams(lp);

        if (subtitlesView != null) {
            subtitlesView.setLayoutParams(lp);
        }
        // set frame size (crop if necessary)
        lp = surfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surfaceFrame.setLayoutParams(lp);

        videoView.invalidate();
        if (subtitlesView != null) {
            subtitlesView.invalidate();
        }
    }

    /**
     * Thumb values are percentages by integer division, so endTime 8000 of 10000 gives 80; nothing
     * happens while the duration is zero.
     */
    private void updateRangeSeekPositions() {
        if (videoDuration != 0) {
            rangeSeekBar.setThumbValue(0, (startTime * 100 / videoDuration));
            rangeSeekBar.setThumbValue(1, (endTime * 100 / videoDuration));
            onProgressUpdate(startTime);
            rangeSeekBar.refreshThumbs();
        }
    }

    /**
     * Shows the trim start, the selected length (end minus start) and the trim end, each formatted
     * by TimeFormat.
     */
    private void updateTimeTexts() {
        /**START TIME**/
        stateTimeText.setText(TimeFormat.formatTime(startTime));

        /**LAST TIME**/
        lastTimeText.setText(TimeFormat.formatTime(endTime - startTime));

        /**END TIME**/
        endTimeText.setText(TimeFormat.formatTime(endTime));

    }

    private void setTimeVideo(long position) {
        timeText.setText(TimeFormat.formatTime(position));
    }

    /**
     * 获取指定时间的一帧
     *
     * @param timeMs 时间（毫秒）
     * @return 该时间附近的关键帧
     */
    public Bitmap getFrameAt(long timeMs) throws IOException {
        // Reads from the static videoUrl, so it uses the file from the latest setVideo on any
        // instance. The time is converted to microseconds and the nearest sync frame is returned;
        // the retriever is released even when setDataSource throws.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), Uri.parse(videoUrl));
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            retriever.release();
        }

    }

    /**
     * The stored playbackRate is applied on every resume, so setRate takes effect at the next
     * play. Clearing both seek flags lets updateUi notify progress listeners and enforce endTime
     * again.
     */
    public void togglePlayback() {
        if (mediaPlayer == null)
            return;
        else {
            if (mediaPlayer.isPlaying()) {
                /**如果正在播放**/
                mediaPlayer.pause();
                playIcon.setImageResource(AppResources.DrawableRes.ic_play);
            } else {
                /**如果已经停止**/
                mediaPlayer.setRate(playbackRate);
                mediaPlayer.play();
                isSeeking = false;
                isEndSeek = false;

                playIcon.setImageResource(AppResources.DrawableRes.ic_stop_play);
                firstFrameView.setVisibility(GONE);
                if (videoLoadingIndicator != null) {
                    videoLoadingIndicator.hide();
                }
            }
        }
    }

    /**
     * value is a percentage of the duration: 25.5 of 60000 ms gives 15300 ms. Play, setTime, pause
     * moves the playhead and leaves the player paused. Index 0 sets the start and 1 the end, and
     * the listener receives both bounds on every drag step.
     */
    public void onRangeSeek(int index, float value) {
        currentTime = (int) (videoDuration * value / 100L);
        mediaPlayer.play();
        mediaPlayer.setTime(currentTime);
        mediaPlayer.pause();
        isSeeking = true;

        switch (index) {
            case 0:
                startTime = currentTime;
                isEndSeek = false;
                break;

            case 1:
                endTime = currentTime;
                isEndSeek = true;
                break;
        }

        updateUi();

        if (editListener != null)
            editListener.onVideoEditFinished(startTime, endTime);

    }


    /**
     * Builds a file URL from the path, resets the range to the whole duration, loads the media and
     * moves the thumbs. videoDuration must be non-null, as it is unboxed. When trimmerVisible is
     * false the indicators are shown and left visible.
     */
    public void setVideo(String filePath, Long videoDuration) {
        Log.d(TAG, "=====path" + filePath + " videoDuration = " + videoDuration);
        videoUrl = "file://" + filePath;
        Log.i("caonima", "SAMPLE_URL_1 : " + videoUrl);
        startTime = 0;
        endTime = videoDuration;
        this.videoDuration = videoDuration;
        recreateMedia();
        updateRangeSeekPositions();


        // The indicators show first, so that the branches below can hide them.
        if (trimmerLoadingIndicator != null) {
            trimmerLoadingIndicator.show();
        }
        if (videoLoadingIndicator != null) {
            videoLoadingIndicator.show();
        }
        if (trimmerVisible) {
            // Extension comparison is case-sensitive, so "FLV" takes the thumbnail branch. These
            // three formats skip the thumbnail timeline and hide the indicators at once.
            if (FileUtils.getExtension(filePath).equals("mpg")
                    || FileUtils.getExtension(filePath).equals("rmvb")
                    || FileUtils.getExtension(filePath).equals("flv")) {
                Log.i("caonima", "狗币 : 尼玛");
                if (trimmerLoadingIndicator != null) {
                    trimmerLoadingIndicator.hide();
                }
                if (videoLoadingIndicator != null) {
                    videoLoadingIndicator.hide();
                }
            } else {
                timeLineView.setVideo(Uri.parse(filePath));
                Log.i("caonima", "狗币_cut : " + Uri.parse(filePath));

                // Runs when thumbnail loading ends; a failure only adds a short toast, after which
                // the indicators hide and a still of startTime is shown if the player is paused.
                timeLineView.setmOnTimeLineViewLoadFinishListener(new TimeLineView.OnLoadFinishListener() {
                    @Override
                    public void onLoadFinish(Context context, boolean finish) {
                        Log.i("caonima", "finish : " + finish);
                        if (!finish) {
                            Toast.makeText(context, "获取缩略图失败", Toast.LENGTH_SHORT).show();
                        }
                        if (trimmerLoadingIndicator != null) {
                            trimmerLoadingIndicator.hide();
                        }
                        if (videoLoadingIndicator != null) {
                            videoLoadingIndicator.hide();
                        }
                        playIcon.setImageResource(AppResources.DrawableRes.ic_play);
                        // Any error from getFrameAt is caught, leaving the first-frame view
                        // visible with its previous image.
                        try {
                            if (!mediaPlayer.isPlaying()) {
                                firstFrameView.setVisibility(VISIBLE);
                                firstFrameView.setImageBitmap(getFrameAt(startTime));
                            }
                        } catch (Exception e) {
                        }
                    }
                });

            }
        }
    }

    /**
     * Pauses, rewinds and gives the player a fresh Media for videoUrl, then drops this method's
     * own reference. It does nothing without a URL or after the player is released, and any
     * exception is only logged.
     */
    protected void recreateMedia() {
        if (TextUtils.isEmpty(videoUrl) || mediaPlayer == null) {
            return;
        }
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


    /**
     * Needs a live player, so it belongs after construction and before onDetachedFromWindow.
     * attachViews(this) registers this view for onNewVideoLayout callbacks. The layout listener is
     * rebuilt after detachPlayer nulls it.
     */
    public void attachPlayer() {
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        if (surfaceView != null) {
            vlcVout.setVideoView(surfaceView);
            if (subtitlesView != null)
                vlcVout.setSubtitlesView(subtitlesView);
        } else
            vlcVout.setVideoView(textureView);


        vlcVout.attachViews(this);
        mediaPlayer.setEventListener(mediaEventListener);

        if (layoutChangeListener == null) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                private final Runnable layoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateVideoLayout();
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only real bound changes reschedule; removing the pending runnable first
                    // collapses a burst of layout changes into one updateVideoLayout on the next
                    // loop.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        handler.removeCallbacks(layoutRunnable);
                        handler.post(layoutRunnable);
                    }
                }
            };
        }

        surfaceFrame.addOnLayoutChangeListener(layoutChangeListener);

        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        touchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        // While paused, a still of startTime covers the video area so it does not appear blank.
        try {
            if (!mediaPlayer.isPlaying()) {
                firstFrameView.setVisibility(VISIBLE);
                firstFrameView.setImageBitmap(getFrameAt(startTime));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pauses and unhooks the views but keeps the player and media, so attachPlayer can reconnect
     * later.
     */
    public void detachPlayer() {
        if (layoutChangeListener != null) {
            surfaceFrame.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;

        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                mediaPlayer.getVLCVout().detachViews();
                playIcon.setImageResource(AppResources.DrawableRes.ic_play);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The view leaves its window when its screen is destroyed, so the player and LibVLC made in
     * initPlayer are released here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // With the field null, updateUi, recreateMedia, togglePlayback and detachPlayer return
            // without touching the player.
            mediaPlayer = null;
            libVlc.release();
        }
    }

    /**
     * Called when a thumb is released. Any exception while pausing returns before the UI update;
     * otherwise isSeeking keeps the play icon until playback is toggled.
     */
    public void onSeekFinished() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            return;
        }
        isSeeking = true;
        updateUi();
        Log.d(TAG, "#############" + " = 滑动结束");
        playIcon.setImageResource(AppResources.DrawableRes.ic_play);
    }


    public long getVideoDuration() {
        return videoDuration;
    }


    /**
     * VLC reports the decoded size, the visible size and the sample ratio; they are stored before
     * the relayout that reads them.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        this.videoWidth = width;
        this.videoHeight = height;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        updateVideoLayout();

    }


    /**
     * Set the maximum duration of the trimmed video.
     *
     * @param maxDuration the maximum duration in seconds
     */
    public void setMaxDuration(long maxDuration) {
        // Seconds to milliseconds: 15 becomes 15000.
        this.maxDuration = maxDuration * 1000;
    }


    public void setOnK4LVideoListener(OnK4LVideoListener onVideoListener) {
        this.editListener = onVideoListener;
    }

    /**
     * Progress is on a 0 to 1000 scale: 4500 ms of 9000 ms gives 500; it is skipped while the
     * duration is unknown.
     */
    public void setProgressBarPosition(long currentTime) {
        if (videoDuration > 0) {
            long pos = 1000L * currentTime / videoDuration;
            seekBar.setProgress((int) pos);
        }
    }

    /**
     * 0 shows the plain range bar, any other value the divided one; both drive the same seek
     * handlers.
     */
    public void setRangeSeekBarStyle(int rangeSeekBarStyle) {
        if (rangeSeekBarStyle == 0) {
            divideRangeSeekBar.setVisibility(GONE);
            rangeSeekBar.setVisibility(VISIBLE);
        } else {
            divideRangeSeekBar.setVisibility(VISIBLE);
            rangeSeekBar.setVisibility(GONE);
        }

    }

    /**
     * Only stored; it reaches the player the next time togglePlayback resumes.
     */
    public void setRate(float rate) {
        playbackRate = rate;
    }

    /**
     * The progress row stays visible only at exactly 0 or 360 degrees, so 90 or 720 hides it.
     */
    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        if (rotation == 0 || rotation == 360) {
            progressLayout.setVisibility(VISIBLE);
        } else {
            progressLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Replaces the bar that progress updates move; initView aligned margins only for the inflated
     * one.
     */
    public void setSeekBarView(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setVideoInformationVisibility(boolean visible) {

        videoInfoLayout.setVisibility(visible ? VISIBLE : GONE);
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {

        }
    }

    /**
     * scaleType is static, so this changes the mode for every instance; the relayout uses the last
     * reported video size.
     */
    public void setVideoSize(int scale) {
        scaleType = scale;
        updateVideoLayout();
    }

    /**
     * setVideo reads trimmerVisible to decide whether to load thumbnails, so this should be called
     * before setVideo.
     */
    public void setVideoTrimerViewVisibility(boolean trimmerVisible) {
        trimmerLayout.setVisibility(trimmerVisible ? VISIBLE : GONE);
        videoInfoLayout.setVisibility(trimmerVisible ? VISIBLE : GONE);
        this.trimmerVisible = trimmerVisible;
    }

    public void setVolume(int volume) {
        mediaPlayer.setVolume(volume);
    }

}
