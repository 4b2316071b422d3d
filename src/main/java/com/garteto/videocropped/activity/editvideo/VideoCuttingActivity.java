/*
 * Lets the user choose an aspect ratio and a rotation for a video, then writes a new file with
 * ffmpeg. onCreate reads the source path and save type from the intent. initViews reads the
 * duration through LibVLC and hands it to the trimmer view. Button and grid handlers store the
 * chosen angle in rotation and the ffmpeg scale target in scaleSize. cuttingVideoAction asks for a
 * file name and then runs doRotate, doScale or both in a chain, and each sets the progress dialog
 * by reading ffmpeg's time lines against duration. goNext has the result scanned and opens
 * SaveActionsActivity with its path.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.FileScanner;
import com.garteto.videocropped.utils.FileUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.view.SizeK4LVideoTrimmer;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VideoCuttingActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnK4LVideoListener {
    /**
     * Created in initViews on top of libVlc. onStop releases it and sets it to null, and onStart
     * does not create it again.
     */
    public MediaPlayer mediaPlayer;

    public FFmpeg ffmpeg;
    /**
     * Length of the source in milliseconds, taken from Media.getDuration. Both ffmpeg progress
     * handlers divide by it after converting it to seconds.
     */
    public long duration;
    private MaterialDialog nameDialog = null;
    /**
     * outputPath is where doRotate writes, and it is the path that goNext scans and passes on.
     * scaledPath is the name chosen in the dialog and is doScale's target. scaleSize is a
     * "width:height" value for ffmpeg's scale filter; it is null before any grid tap and empty for
     * the original ratio.
     */
    private String outputPath, scaledPath, scaleSize;
    /**
     * Holds the last result of computeRotationCode, where -1 means no rotation.
     */
    private int rotationCode = -1;
    /**
     * Read from the intent extra "type" with a default of 1. It is passed to SaveActionsActivity
     * unchanged.
     */
    public int saveType = 1;
    public MaterialDialog progressDialog = null;
    /**
     * Posts resetTrimmerTask in onStart, and onStop removes it again.
     */
    private Handler handler = new Handler();
    public LibVLC libVlc = null;
    /**
     * Path of the source file. When a rotation succeeds and a ratio is also set, it is replaced by
     * the rotated file so that doScale reads that file.
     */
    public String videoPath = "";
    private SizeK4LVideoTrimmer videoTrimmer;
    private GridView ratioGrid;
    // rotation
    private float rotation;
    // progress
    private SeekBar seekBar;

    private RatioAdapter ratioAdapter;
    /**
     * Indexed by grid position, in step with iconIds and the titles in buildRatioItems. Position 0
     * (original) reuses the 1:1 artwork.
     */
    int[] selectedIconIds = new int[]{
            R.drawable.ic_1_1xuanzhong,
            R.drawable.ic_1_1xuanzhong,
            R.drawable.ic_4_5xuanzhong,
            R.drawable.ic_16_9xuanzhong,
            R.drawable.ic_9_16xuanzhong,
    };
    int[] iconIds = new int[]{
            R.drawable.ic_1_1,
            R.drawable.ic_1_1,
            R.drawable.ic_4_5,
            R.drawable.ic_16_9,
            R.drawable.ic_9_16,
    };
    /**
     * Each map holds "img", "title" and "pick". The adapter holds this same list object, so the
     * flags set in onItemClick show up after notifyDataSetChanged.
     */
    List<Map<String, Object>> ratioItems =  new ArrayList<>();

    /**
     * Builds the aspect ratio entries shown in the grid.
     */
    private List<Map<String, Object>> buildRatioItems(){
        String [] titles = {
                getString(R.string.origin_radio),
                "1:1",
                "4:5",
                "16:9",
                "9:16"
        };

        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i< titles.length; i++){
            Map<String, Object> map = new HashMap<>();
            map.put("img", iconIds[i]);
            map.put("title", titles[i]);
            // Every entry starts unpicked, so no cell is highlighted and scaleSize stays null
            // until a cell is tapped.
            map.put("pick", false);
            list.add(map);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cutting);
        CommonUtils.setTransparentStatusBar(this);

        // get info from intent
        saveType = getIntent().getIntExtra("type", 1);
        // Without the "selectedVideo" extra the activity shows a toast and finishes before
        // initViews, so the player, the trimmer and ffmpeg are never set up.
        videoPath = getIntent().getStringExtra("selectedVideo");
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, getString(R.string.no_video_and_failed), Toast.LENGTH_LONG).show();
            finish();
        } else
            initViews();
    }

    protected void initViews(){
        ArrayList<String> options = new ArrayList<>();
        // The "-vvv" option turns on verbose LibVLC logging.
        options.add("-vvv");
        this.libVlc = new LibVLC(this, options);

        this.mediaPlayer = new MediaPlayer(this.libVlc);
        videoTrimmer = (SizeK4LVideoTrimmer) findViewById(R.id.videomerge_timeLine);
        videoTrimmer.setOnK4LVideoListener(this);

        // read the video duration
        String path = "file://" + videoPath;
        Media m = new Media(this.libVlc, Uri.parse(path));

        // The media is parsed before getDuration so that a length is available. It is released
        // once the number has been copied into duration.
        m.parse();
        this.duration = m.getDuration();
        this.videoTrimmer.setVideo(videoPath, duration);
        m.release();

        // Starts loading the ffmpeg binary that doRotate and doScale run later.
        initFFmpeg();

        ratioGrid = (GridView) findViewById(R.id.home_grid);
        ratioGrid.setOnItemClickListener(this);
        ratioItems = buildRatioItems();
        // The adapter gets the same list that ratioItems points to, not a copy.
        ratioAdapter = new RatioAdapter(ratioItems);
        ratioGrid.setAdapter(ratioAdapter);

        this.videoTrimmer.setVideoInformationVisibility(false);
        seekBar = (SeekBar) findViewById(R.id.handlerTop);
        // The trimmer uses this SeekBar as its playback position bar.
        videoTrimmer.setSeekBarView(seekBar);

        ImageButton buttonRotation_90 = (ImageButton) findViewById(R.id.rotation_90);
        ImageButton buttonRotation_180 = (ImageButton) findViewById(R.id.rotation_180);
        ImageButton buttonShowSize = (ImageButton) findViewById(R.id.show_size);
        ImageButton returnBtn = (ImageButton) findViewById(R.id.return_btn);
        ImageView iconPlay = (ImageView) findViewById(R.id.icon_video_play);
        buttonRotation_90.setOnClickListener(this);
        buttonRotation_180.setOnClickListener(this);
        buttonShowSize.setOnClickListener(this);
        returnBtn.setOnClickListener(this);
        iconPlay.setOnClickListener(this);
    }

    public void cuttingVideoAction(View v){
        // rename dialog
        String extension = "." + FileUtils.getExtension(videoPath);
        // This local videoPath shadows the field and is only used to find a free default name.
        // Example: if clip.mp4 and clip(1).mp4 exist in the video directory, the loop tests k=1,
        // then k=2, and offers clip(2).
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
        nameDialog = new MaterialDialog.Builder(this)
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
                        // The typed name gets the source's extension. The file's folder is always
                        // the app's video directory.
                        String newPath = input.toString();
                        String extension = "." + FileUtils.getExtension(VideoCuttingActivity.this.videoPath);
                        if (!newPath.equals("")) {
                            if (FileUtils.fileExists(FileUtils.getVideoDir(VideoCuttingActivity.this).getAbsolutePath() + "/" + newPath + extension))
                                Toast.makeText(VideoCuttingActivity.this, getString(R.string.same_file_name), Toast.LENGTH_SHORT).show();
                            else {

                                // scaledPath is always the typed name; doScale writes there
                                // whenever it runs.
                                scaledPath = FileUtils.getVideoDir(VideoCuttingActivity.this).getAbsolutePath() + "/" + newPath + extension;
                                // With a ratio and a rotation both chosen, rotation writes to a
                                // fixed "rotate" file first (overwriting an earlier one) and
                                // doScale then writes the user's name. With only one of the two,
                                // ffmpeg writes straight to the chosen name.
                                if (TextUtils.isEmpty(scaleSize) || rotation ==0f || rotation == 360f) {
                                    outputPath = FileUtils.getVideoDir(VideoCuttingActivity.this).getAbsolutePath() + "/" + newPath + extension;
                                } else {
                                    outputPath = FileUtils.getVideoDir(VideoCuttingActivity.this).getAbsolutePath() + "/" + "rotate" + extension;
                                }

                                // A determinate bar from 0 to 100 that the ffmpeg onProgress
                                // callbacks fill. Because it cannot be cancelled, it stays up
                                // until a success or failure handler dismisses it.
                                progressDialog = new MaterialDialog.Builder(VideoCuttingActivity.this)
                                        .title(getString(R.string.produce_ing))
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
                                // With no rotation and no ratio there is nothing to encode, so the
                                // activity finishes without writing a file. Any other angle goes
                                // through doRotate, which calls doScale itself afterwards when
                                // scaleSize is set.
                                if (rotation == 0f  || rotation == 360f) {
                                    if (!TextUtils.isEmpty(scaleSize)) {
                                        doScale();
                                    }else {
                                        finish();
                                    }
                                }else {
                                    doRotate();
                                }

                            }
                        } else
                            Toast.makeText(VideoCuttingActivity.this, getString(R.string.file_not_empty), Toast.LENGTH_SHORT).show();

                    }
                })
                .show();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.rotation_90: {
                // Keeps rotation in 0, 90, 180 or 270. For example, 270 + 90 = 360, which wraps to
                // 0.
                rotation += 90f;
                if (rotation >= 360f) {
                    rotation = rotation - 360f;
                }
                videoTrimmer.setRotation(rotation);
            }
            break;
            case R.id.rotation_180: {
                // The preview gets the sum before wrapping, while the stored angle wraps. Example:
                // at 270 the view is given 450 and rotation becomes 90.
                videoTrimmer.setRotation(rotation + 180f);
                rotation += 180f;
                if (rotation >= 360f) {
                    rotation = rotation - 360f;
                }
            }
            break;
            case R.id.show_size:
                ratioGrid.setVisibility(View.VISIBLE);
                break;
            case R.id.return_btn:
                // Resets only the angle; scaleSize and the highlighted grid cell keep their
                // values.
                rotation = 0f;
                videoTrimmer.setRotation(0f);
                break;
            case R.id.icon_video_play:
                videoTrimmer.togglePlayback();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks only the tapped entry as picked and clears the flag on all the others.
        for (int i =0; i< ratioItems.size(); i++){
            if (position == i) {
                ratioItems.get(i).put("pick", true);
            }else {
                ratioItems.get(i).put("pick", false);
            }
        }
        ratioAdapter.notifyDataSetChanged();
        // Each position pairs a size code for the trimmer preview with an ffmpeg scale target in
        // width:height. Position 0 (original) empties scaleSize so that no scaling runs.
        switch (position) {
            case 0:
                videoTrimmer.setVideoSize(0);
                scaleSize = "";
                break;
            case 1:
                videoTrimmer.setVideoSize(7);
                scaleSize = "500:500";
                break;
            case 2:
                videoTrimmer.setVideoSize(4);
                scaleSize = "400:500";
                break;
            case 3:
                videoTrimmer.setVideoSize(3);
                scaleSize = "1600:900";
                break;
            case 4:
                videoTrimmer.setVideoSize(6);
                scaleSize = "900:1600";
                break;
        }
    }

    /**
     * Turns an ffmpeg progress line such as "time=00:01:05.40" into seconds. Example: 0*3600 +
     * 1*60 + 5 + 40/100 = 65.4. The two fraction digits are hundredths. Lines without "time=",
     * or with "time=N/A", return 0. A line that holds "time=" followed by fewer than 11
     * characters makes substring throw.
     */
    private float parseProgressTime(String time) {
        float progress = 0;
        if (time.contains("time=") && !time.contains("time=N/A")) {
            time = time.trim();
            int t = time.indexOf("time=") + 5;
            String Hour = time.substring(t, t + 2);
            String Minute = time.substring(t + 3, t + 5);
            String Second = time.substring(t + 6, t + 8);
            String MiSecond = time.substring(t + 9, t + 11);
            // Colons are removed in case a slice lands on a separator. With the HH:MM:SS.xx layout
            // each slice already holds digits only.
            if (Hour.contains(":")) {
                Hour = Hour.replace(":", "");
            }
            if (Minute.contains(":")) {
                Minute = Minute.replace(":", "");
            }
            if (Second.contains(":")) {
                Second = Second.replace(":", "");
            }
            if (MiSecond.contains(":")) {
                MiSecond = MiSecond.replace(":", "");
            }
            float mHour = Float.parseFloat(Hour) * 3600;
            float mMinute = Float.parseFloat(Minute) * 60;
            float mSecond = Float.parseFloat(Second);
            float mMiSecond = Float.parseFloat(MiSecond);
            mMiSecond = mMiSecond / 100;
            progress = mHour + mMinute + mSecond + mMiSecond;
        }
        return progress;
    }

    private void doScale() {
        try {
            // Runs "ffmpeg -i source -vf scale=W:H target". The target name was checked as free in
            // the dialog, and unlike doRotate's command this one has no -y.
            ffmpeg.execute(new String[]{"-i", videoPath, "-vf", "scale=" + scaleSize, scaledPath}, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.d("cutting", "onSuccess: " + result);
                    // the scaled file is the final result
                    outputPath = scaledPath;
                    goNext();
                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                    // duration is in milliseconds, so it is scaled to seconds before the
                    // percentage. Example: 65.4 s of a 130000 ms video gives 50.
                    int progress = (int) ((parseProgressTime(s) / (duration / 1000f)) * 100);

                    // The value is not clamped. A line without a time field parses to 0, so the
                    // bar drops back to 0 for that update.
                    progressDialog.setProgress(progress);
                    Log.d("cutting", "onProgress: " + s);
                }
                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    // On failure only the dialog is dismissed. The activity stays open so the user
                    // can confirm a name again.
                    progressDialog.dismiss();

                    Log.d("cutting", "onFailure: " + s);
                    Toast.makeText(VideoCuttingActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException ex) {
            ex.printStackTrace();
            // A command that is already running is reported to the user the same way as an ffmpeg
            // failure.
            progressDialog.dismiss();
            Toast.makeText(VideoCuttingActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the stored angle to an ffmpeg transpose value. 90 maps to 1, 270 maps to 2, and 0 or
     * 360 map to -1, meaning no rotation. 180 maps to 3, which doRotate turns as a horizontal and
     * a vertical flip together. Any other angle leaves the previous code in place.
     */
    private int computeRotationCode(){
        switch ((int)rotation) {

            case 90:
                rotationCode = 1;
                break;
            case 180:
                rotationCode = 3;
                break;
            case 270:
                rotationCode = 2;
                break;
            case 0:
                rotationCode = -1;
                break;
            case 360:
                rotationCode = -1;
                break;
        }
        return rotationCode;
    }
    private void doRotate() {
        // computeRotationCode only reads rotation, so calling it more than once gives the same
        // code each time.
        if (computeRotationCode() != -1) {
            String cmd = "";
            // A half turn is done as a horizontal plus a vertical flip. transpose=1 turns 90°
            // clockwise and transpose=2 turns 90° counterclockwise, matching 90 and 270.
            if (computeRotationCode() == 3) {
                cmd = "hflip,vflip";
            } else {
                cmd = "transpose=" + computeRotationCode();
            }
            Log.d("2222", "doRotate: " + cmd);
            try {
                // -y lets ffmpeg overwrite outputPath, which matters when that is the shared
                // "rotate" file from an earlier save.
                ffmpeg.execute(new String[]{"-y", "-i", videoPath, "-vf", cmd, outputPath}, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);

                        // Without a ratio, the rotated file at outputPath (the typed name) is the
                        // result. Otherwise it becomes the source for doScale, which writes
                        // scaledPath and then points outputPath there.
                        if (TextUtils.isEmpty(scaleSize)) {
                            goNext();
                        }else {
                            videoPath = outputPath;
                            doScale();
                        }

                    }

                    @Override
                    public void onProgress(String s) {
                        super.onProgress(s);
                        Log.d("cutting", "onSuccess: " + s);
                        // Uses the same formula as doScale. In a rotate-then-scale save the bar
                        // runs up once for each of the two steps.
                        int progress = (int) ((parseProgressTime(s) / (duration / 1000f)) * 100);

                        progressDialog.setProgress(progress);
                    }

                    @Override
                    public void onFailure(String s) {
                        super.onFailure(s);

                        progressDialog.dismiss();
                        Log.d("cutting", "onFailure: " + s);
                        Toast.makeText(VideoCuttingActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException ex) {
                ex.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(VideoCuttingActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initFFmpeg(){
        try {
            // The FFmpeg instance is fetched only once and then reused.
            if (ffmpeg == null)
                ffmpeg = FFmpeg.getInstance(this);
            // Loading runs through a callback, and its outcome is only logged.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    Log.d("", "ffmpeg : correct Loaded");
                }

                @Override
                public void onFailure() {
                    Log.d("", "ffmpeg: correct fail");

                }
            });
        } catch (FFmpegNotSupportedException e) {
            // ffmpeg not supported
            Toast.makeText(this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d("", "EXception no controlada : " + e);
        }
    }

    private void goNext(){
        // The dialog stays open while the file is scanned, with a different message.
        progressDialog.setContent(getString(R.string.msg_save_wait));
        // Scans outputPath so the new file is indexed before moving on. The callback then sends
        // that path and saveType to SaveActionsActivity with request code 1004 and closes this
        // screen.
        new FileScanner(this, outputPath, new FileScanner.ScanCallback() {
            @Override
            public void onScanFinished() {
                progressDialog.dismiss();
                Intent i = new Intent(VideoCuttingActivity.this, SaveActionsActivity.class);
                i.putExtra("selectedVideo", outputPath);
                i.putExtra("type", saveType);
                CommonUtils.startActivityMaybeForResult(VideoCuttingActivity.this, i, 1004);
                finish();
            }
        });
    }
    public void replayVideoBack(View view) {
        finish();
    }

    /**
     * Draws each ratio cell from items. The picked entry gets the highlighted icon and white text,
     * and the others get the plain icon and gray text.
     */
    class RatioAdapter extends BaseAdapter{

        List<Map<String, Object>> items;
        RatioAdapter (List<Map<String, Object>> items){
            this.items = items;
        }
        @Override
        public int getCount() {
            // Builds a new list only to count it. That list has the same five entries as items.
            return buildRatioItems().size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RatioViewHolder holder;
            // Inflates a cell only when there is no recycled view, and keeps the two child views
            // in a tag holder so they are not looked up again.
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cutting_item, parent, false);
                holder = new RatioViewHolder();
                holder.titleView = convertView.findViewById(R.id.home_grid_txt);
                holder.iconView = convertView.findViewById(R.id.home_grid_img);
                convertView.setTag(holder);
            }else {
                holder = (RatioViewHolder) convertView.getTag();
            }
            Map<String, Object> map = items.get(position);
            holder.titleView.setText((String)map.get("title"));
            holder.iconView.setImageResource((Integer) map.get("img"));
            // The icon chosen here replaces the "img" value set just above, picking from either
            // array by position.
            if ((boolean)map.get("pick")){
                holder.titleView.setTextColor(parent.getContext().getResources().getColor(R.color.whiteColor));
                holder.iconView.setImageResource(selectedIconIds[position]);
            }else {
                holder.titleView.setTextColor(parent.getContext().getResources().getColor(R.color.gray_txt));
                holder.iconView.setImageResource(iconIds[position]);
            }
            return convertView;
        }
        class RatioViewHolder{
            TextView titleView;
            ImageView iconView;
        }
    }

    /**
     * Reattaches the trimmer's player and sets size code 1. onStart posts this after 2000 ms, and
     * onStop removes it if it has not run yet.
     */
    Runnable resetTrimmerTask = new Runnable() {
        @Override
        public void run() {
            videoTrimmer.attachPlayer();
            videoTrimmer.setVideoSize(1);
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
        if (this.videoTrimmer != null) {
            handler.postDelayed(resetTrimmerTask, 2000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the LibVLC player when the screen is hidden. Only the trimmer is reattached
        // later, through resetTrimmerTask.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoTrimmer.detachPlayer();
        handler.removeCallbacks(resetTrimmerTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the LibVLC instance created in initViews once the activity is gone.
        if (libVlc != null) {
            libVlc.release();
        }
    }

    /**
     * This screen does nothing with the trimmer's prepare, edit and range callbacks.
     */
    @Override
    public void onVideoPrepared() {

    }

    @Override
    public void onVideoEditAction(boolean action) {
    }

    @Override
    public void onVideoEditFinished(long startMs, long endMs) {

    }

}
