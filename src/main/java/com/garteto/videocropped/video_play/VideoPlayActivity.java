/*
 * Plays one local video, passed in the Intent as a MediaFolder.MediaItem, through libVLC, with an
 * overlay controller for play/pause, seeking, rotating and sharing. onCreate builds the views,
 * reads the item, starts the 5-second hide timer and creates the LibVLC player and its surfaces,
 * in that order. onStart attaches the surfaces and starts playback, and onStop stops playback and
 * detaches them. A self-rescheduling message updates the time labels and seek bar about once a
 * second. libVLC's onNewVideoLayout callback and frame layout changes both lead to
 * updateVideoLayout, which sizes the surface and its frame according to scaleMode.
 */
package com.garteto.videocropped.video_play;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.video_selector.MediaFolder;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VideoPlayActivity extends AppCompatActivity implements IVLCVout.OnNewVideoLayoutListener {

    // 控制器和视图组件
    private RelativeLayout controllerLayout;
    private ImageView backButton, playPauseButton, scaleButton;
    private TextView fileNameView, currentTimeView, totalTimeView;
    private SeekBar seekBar;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView downloadRateView, loadRateView;
    private MediaFolder.MediaItem selectedVideo;

    // 定时器和状态
    private CountDownTimer hideTimer;
    /**
     * Cached once libVLC reports a positive length. Until then, progress and seeking cannot map
     * between milliseconds and the 0–1000 seek-bar range.
     */
    private long mediaLength = 0L;
    /**
     * Set by the hide timer's ticks and cleared when it finishes. Callers check it so they don't
     * restart a countdown that is already running.
     */
    private boolean timerRunning = false;
    /**
     * Only a prefix: initPlayer appends the item's path to form the file URI that onStart and the
     * end-of-playback handler open.
     */
    private String videoUri = "file://";

    // VLC相关组件
    private FrameLayout surfaceFrame = null;
    private SurfaceView surfaceView = null;
    private SurfaceView subtitlesSurface = null;
    private TextureView textureView = null;
    private View videoView = null;
    private final Handler handler = new Handler();
    private View.OnLayoutChangeListener layoutListener = null;
    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;

    // 视频尺寸相关
    private int visibleHeight = 0;
    private int visibleWidth = 0;
    private int videoHeight = 0;
    private int videoWidth = 0;
    private int sarNum = 0;
    private int sarDen = 0;
    /**
     * Selects the cases in both applyAspectRatio and updateVideoLayout. Being static, it is shared
     * by every instance of this activity.
     */
    private static int scaleMode = 0;

    // 播放进度处理
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    long currentTime = mediaPlayer.getTime();
                    // The length is queried again on each tick until a positive value arrives, and
                    // then it is stored once along with the total-time label.
                    if (mediaLength <= 0) {
                        totalTimeView.setText(CommonUtils.formatDuration(mediaPlayer.getLength()));
                        mediaLength = mediaPlayer.getLength();
                    }
                    Message nextMessage = obtainMessage(2);
                    currentTimeView.setText(CommonUtils.formatDuration(currentTime));
                    // The delay lines the next tick up with the next whole second of playback; for
                    // example, at 2350 ms it waits 650 ms.
                    sendMessageDelayed(nextMessage, 1000 - (currentTime % 1000));

                    if (mediaLength > 0) {
                        // Maps time to the seek bar's 0–1000 range; for example, 30000 ms of
                        // 120000 ms gives 250.
                        long progress = (currentTime * 1000) / mediaLength;
                        seekBar.setProgress((int) progress);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 处理屏幕旋转按钮点击事件
    private View.OnClickListener scaleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (VideoPlayActivity.this.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // 从竖屏切换到横屏
                    VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    controllerLayout.setVisibility(View.VISIBLE);
                    if (!timerRunning) {
                        hideTimer.start();
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // 从横屏切换到竖屏
                    VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    controllerLayout.setVisibility(View.VISIBLE);
                    if (!timerRunning) {
                        hideTimer.start();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    // 初始化UI视图
    private void initViews() {
        loadingIndicator = findViewById(R.id.probar);
        loadingIndicator.smoothToHide(); // 初始隐藏加载指示器

        downloadRateView = findViewById(R.id.download_rate);
        loadRateView = findViewById(R.id.load_rate);
        controllerLayout = findViewById(R.id.video_player_controller);
        fileNameView = findViewById(R.id.myMediacontroller_filename);
        backButton = findViewById(R.id.myMediacontroller_top_back);
        playPauseButton = findViewById(R.id.myMediacontroller_play_pause);
        scaleButton = findViewById(R.id.myMediacontroller_scale);
        seekBar = findViewById(R.id.myMediacontroller_seekbar);
        currentTimeView = findViewById(R.id.myMediacontroller_time_current);
        totalTimeView = findViewById(R.id.myMediacontroller_time_total);

        // 视频区域点击监听
        findViewById(R.id.video_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    controllerLayout.setVisibility(View.GONE);
                } else {
                    controllerLayout.setVisibility(View.VISIBLE);
                    if (!timerRunning) {
                        hideTimer.start();
                    }
                }
            }
        });

        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPlayActivity.this.finish();
            }
        });

        // 播放/暂停按钮
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });

        // 旋转屏幕按钮
        scaleButton.setOnClickListener(scaleClickListener);

        // 进度条拖动监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverses the progress mapping; for example, progress 250 of a 120000 ms video
                // gives 30000 ms. The result is clamped to the media length and applied only for
                // user drags, so the progress handler's own setProgress calls do not seek.
                int targetTime = (int) (mediaLength * progress / 1000);
                if (fromUser) {
                    if (targetTime < 0) {
                        targetTime = 0;
                    } else if (targetTime > mediaLength) {
                        targetTime = (int) mediaLength;
                    }
                    currentTimeView.setText(CommonUtils.formatDuration(targetTime));
                    onSeekStarted();
                    mediaPlayer.setTime(targetTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    // 应用视频宽高比
    private void applyAspectRatio(int completeWidth, int completeHeight) {
        // Used only when libVLC has not yet reported visible dimensions. Each mode sets the
        // player's scale and aspect ratio itself, while the surface stays at MATCH_PARENT.
        switch (scaleMode) {
            case 0: // 自适应
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case 1: // 填充
            case 2:
                // Modes 1 and 2 need the current video track. If none is available yet, the player
                // settings are left unchanged.
                Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                if (videoTrack != null) {
                    // 判断是否需要旋转视频
                    boolean isVideoRotated = videoTrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                            || videoTrack.orientation == Media.VideoTrack.Orientation.RightTop;
                    // Mode 1 picks the scale that makes the video cover the window. With a
                    // 1920x1080 window and a 1280x720 video, the ratios are equal, so the width
                    // branch gives 1920/1280 = 1.5.
                    if (scaleMode == 1) {
                        // For tracks rotated by 90 degrees, width and height are swapped so that
                        // the ratio matches what is displayed.
                        int videoOriginalWidth = isVideoRotated ? videoTrack.height : videoTrack.width;
                        int videoOriginalHeight = isVideoRotated ? videoTrack.width : videoTrack.height;
                        if (videoTrack.sarNum != videoTrack.sarDen) {
                            // A non-square sample aspect ratio stretches the width in integer
                            // arithmetic; for example, 720 with 4:3 gives 960.
                            videoOriginalWidth = videoOriginalWidth * videoTrack.sarNum / videoTrack.sarDen;
                        }
                        float screenRatio = (float) completeWidth / (float) completeHeight;
                        float videoRatio = (float) videoOriginalWidth / (float) videoOriginalHeight;
                        float targetScale;
                        if (screenRatio >= videoRatio) {
                            targetScale = (float) completeWidth / (float) videoOriginalWidth;
                        } else {
                            targetScale = (float) completeHeight / (float) videoOriginalHeight;
                        }
                        mediaPlayer.setScale(targetScale);
                        mediaPlayer.setAspectRatio(null);
                    } else {
                        // Mode 2 forces the window's own ratio onto the video, swapped for rotated
                        // tracks, and scale 0 lets libVLC fit it.
                        mediaPlayer.setScale(0);
                        mediaPlayer.setAspectRatio(!isVideoRotated ?
                                "" + completeWidth + "" + ":" + completeHeight : "" + completeHeight + ":" + completeWidth);
                    }
                }
                break;
            case 3: // 16:9
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            case 4: // 4:3
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;
            case 5: // 原始尺寸
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
            default:
                break;
        }
    }

    // 加载选中的视频
    private void loadSelectedVideo() {
        selectedVideo = (MediaFolder.MediaItem) getIntent().getParcelableExtra("selectedVideo");
        if (selectedVideo == null) {
            Toast.makeText(VideoPlayActivity.this, getString(R.string.no_video_and_failed), Toast.LENGTH_LONG).show();
            finish();
        } else {
            fileNameView.setText(selectedVideo.getTitle());
            // 1000 steps give the seek bar a resolution of one thousandth of the media length.
            seekBar.setMax(1000);
            progressHandler.sendEmptyMessage(2);
        }
    }

    // 切换播放/暂停状态
    private void togglePlayPause() {
        // The icon is set to the action that the next tap will perform: the play icon while
        // paused, and the stop icon while playing.
        if (mediaPlayer.isPlaying()) {
            playPauseButton.setImageResource(R.mipmap.ic_play);
            mediaPlayer.pause();
        } else {
            playPauseButton.setImageResource(R.mipmap.ic_stop_play);
            mediaPlayer.play();
        }
    }

    // 拖动进度条时的回调
    private void onSeekStarted() {
    }

    // 初始化播放器
    private void initPlayer() {
        if (selectedVideo != null) {
            videoUri = videoUri + selectedVideo.getPath();
        }
        final ArrayList<String> args = new ArrayList<>();
        // Passes libVLC's most verbose logging option.
        args.add("-vvv");
        libVlc = new LibVLC(this, args);
        mediaPlayer = new MediaPlayer(libVlc);
        this.surfaceFrame = findViewById(R.id.video_surface_frame);
        ViewStub vvStub = findViewById(R.id.surface_stub);
        // Both surfaces come from ViewStubs, and the subtitle surface is placed above the video
        // one and made translucent so only subtitle pixels cover it. textureView is never created
        // here, so onStart uses the SurfaceView branch.
        this.surfaceView = (SurfaceView) vvStub.inflate();
        vvStub = findViewById(R.id.subtitles_surface_stub);
        this.subtitlesSurface = (SurfaceView) vvStub.inflate();
        this.subtitlesSurface.setZOrderMediaOverlay(true);
        this.subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        videoView = surfaceView;
    }

    // 更新视频布局
    private void updateVideoLayout() {
        // The decor view is zero-sized before the first layout, so this call returns early until
        // the window has been measured.
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();
        if (screenWidth * screenHeight == 0) {
            Log.e("VideoPlayActivity", "Invalid surface size");
            return;
        }

        mediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);
        ViewGroup.LayoutParams surfaceLayoutParams = videoView.getLayoutParams();
        // With no visible size from libVLC yet, the surface and frame fill the window and the
        // scale mode is applied through the player instead of through view sizes.
        if (visibleWidth * visibleHeight == 0) {
            surfaceLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(surfaceLayoutParams);
            ViewGroup.LayoutParams frameLayoutParams = surfaceFrame.getLayoutParams();
            frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(frameLayoutParams);
            applyAspectRatio(screenWidth, screenHeight);
            return;
        }

        // If the surface is still at MATCH_PARENT from that earlier path, the player's own scaling
        // is reset so it does not stack with the view-based sizing below.
        if (surfaceLayoutParams.width == surfaceLayoutParams.height && surfaceLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        double displayWidth = screenWidth;
        double displayHeight = screenHeight;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // 宽高与当前方向不符时交换
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            displayWidth = screenHeight;
            displayHeight = screenWidth;
        }

        double videoRange;
        if (sarDen == sarNum) {
            videoRange = videoWidth;
        } else {
            // The display width of the video, corrected for non-square pixels; for example, 720 at
            // 4:3 gives 960.0.
            videoRange = videoWidth * (double) sarNum / sarDen;
        }
        double videoDiff = videoRange / videoHeight;
        double displayDiff = displayWidth / displayHeight;
        switch (scaleMode) {
            case 0: // 自适应
                // Mode 0 fits the video inside the window. On a 1080x1920 portrait screen (ratio
                // 0.5625) with a 1280x720 video (ratio about 1.78), the height becomes 1080/1.78,
                // about 607.5.
                if (displayDiff < videoDiff) {
                    displayHeight = displayWidth / videoDiff;
                } else {
                    displayWidth = displayHeight * videoDiff;
                }
                break;
            case 1: // 全屏
                // Mode 1 uses the opposite comparison, so one side exceeds the window and the
                // video covers it entirely.
                if (displayDiff >= videoDiff) {
                    displayHeight = displayWidth / videoDiff;
                } else {
                    displayWidth = displayHeight * videoDiff;
                }
                break;
            case 3: // 16:9
                if (displayDiff < (double) 16 / (double) 9) {
                    displayHeight = displayWidth / ((double) 16 / (double) 9);
                } else {
                    displayWidth = displayHeight * ((double) 16 / (double) 9);
                }
                break;
            case 4: // 4:3
                if (displayDiff < (double) 4 / (double) 3) {
                    displayHeight = displayWidth / ((double) 4 / (double) 3);
                } else {
                    displayWidth = displayHeight * ((double) 4 / (double) 3);
                }
                break;
            case 5: // 原始尺寸
                displayHeight = videoHeight;
                displayWidth = videoRange;
                break;
            default:
                break;
        }
        // The surface is scaled so that the region named by videoWidth/videoHeight fills the
        // frame, rounding up to avoid gaps. The frame below is rounded down to the computed
        // display size.
        surfaceLayoutParams.width = (int) Math.ceil(visibleWidth * displayWidth / videoWidth);
        surfaceLayoutParams.height = (int) Math.ceil(visibleHeight * displayHeight / videoHeight);
        videoView.setLayoutParams(surfaceLayoutParams);
        if (subtitlesSurface != null) {
            subtitlesSurface.setLayoutParams(surfaceLayoutParams);
        }
        ViewGroup.LayoutParams frameLayoutParams = surfaceFrame.getLayoutParams();
        frameLayoutParams.width = (int) Math.floor(displayWidth);
        frameLayoutParams.height = (int) Math.floor(displayHeight);
        surfaceFrame.setLayoutParams(frameLayoutParams);

        videoView.invalidate();
        if (subtitlesSurface != null) {
            subtitlesSurface.invalidate();
        }
    }

    // 监听屏幕旋转事件
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change, including a rotation from the scale button, shows the
        // controller and arms the auto-hide countdown if one is not already running.
        controllerLayout.setVisibility(View.VISIBLE);
        if (!timerRunning) {
            hideTimer.start();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setStatusBarColor(this, R.color.navigationColor);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_play);
        initViews();
        // loadSelectedVideo must run before initPlayer, because initPlayer builds the media URI
        // from selectedVideo.
        loadSelectedVideo();

        // 初始化控制器自动隐藏计时器（5秒后隐藏）
        hideTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerRunning = true;
            }

            @Override
            public void onFinish() {
                timerRunning = false;
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    controllerLayout.setVisibility(View.GONE);
                }
            }
        };
        hideTimer.start();
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending progress ticks are removed before the player is released, so no tick runs
        // against a released player.
        progressHandler.removeMessages(2);
        mediaPlayer.release();
        libVlc.release();
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Stores the callback's width/height in visibleWidth/visibleHeight and its visible sizes
        // in videoWidth/videoHeight; updateVideoLayout reads them under these names.
        this.visibleWidth = width;
        this.visibleHeight = height;
        this.videoWidth = visibleWidth;
        this.videoHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        updateVideoLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        if (surfaceView != null) {
            vlcVout.setVideoView(surfaceView);
            if (subtitlesSurface != null) {
                vlcVout.setSubtitlesView(subtitlesSurface);
            }
        } else {
            vlcVout.setVideoView(textureView);
        }
        // Registers this activity for onNewVideoLayout callbacks. The views are detached again in
        // onStop, so each start attaches once.
        vlcVout.attachViews(this);

        // The media is rebuilt from videoUri on every start, so returning to the activity plays
        // the video from the beginning. The local Media object is released right after it is
        // handed to the player.
        Media playUri = new Media(libVlc, Uri.parse(videoUri));
        mediaPlayer.setMedia(playUri);
        playUri.release();
        mediaPlayer.play();

        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                // At the end of playback the player is paused, rewound and given the same media
                // again, so the next play tap starts from the beginning. The button is switched
                // back to the play icon.
                if (event.type == MediaPlayer.Event.EndReached) {
                    playPauseButton.setImageResource(R.mipmap.ic_play);
                    mediaPlayer.pause();
                    mediaPlayer.setTime(0);
                    Media playUri = new Media(libVlc, Uri.parse(videoUri));
                    mediaPlayer.setMedia(playUri);
                    playUri.release();
                }
            }
        });

        // onStop clears this field, so a fresh listener is created and added on each start. This
        // keeps add and remove paired.
        if (layoutListener == null) {
            layoutListener = new View.OnLayoutChangeListener() {
                private final Runnable layoutRunnable = new Runnable() {
                    public void run() {
                        updateVideoLayout();
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        // Removing any pending run before posting collapses several layout changes
                        // in one pass into a single updateVideoLayout.
                        progressHandler.removeCallbacks(layoutRunnable);
                        progressHandler.post(layoutRunnable);
                    }
                }
            };
        }
        surfaceFrame.addOnLayoutChangeListener(layoutListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (layoutListener != null) {
            surfaceFrame.removeOnLayoutChangeListener(layoutListener);
            layoutListener = null;
        }
        // Playback stops and the surfaces are detached while the activity is not visible, and
        // onStart restores both.
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
    }

    /**
     * Any exception while sharing, including one caused by a missing selectedVideo, is reported as
     * a short toast.
     */
    public void share(View v) {
        try {
            FileUtils.shareVideo(this, "video/*", new File(selectedVideo.getPath()));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.no_video_and_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
