/*
 * Lets the user pick videos from the device's media store, preview them, and pass the choice to an
 * editing screen chosen by the "type" extra. onCreate reads the extras, creates a LibVLC instance
 * and the views. In video mode, initViews starts VideoLoadTask, which queries the media store off
 * the main thread and files each usable video into two folders in the shared albums map: its
 * parent-directory folder and an all-videos folder. It then shows the current folder on the main
 * thread. Selections live in each MediaFolder's selectedPaths and items lists, which goNext reads,
 * summed across folders, to build the next intent.
 */
package com.garteto.videocropped.video_selector;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.VideoApplication;
import com.garteto.videocropped.activity.View.PriceDialog;
import com.garteto.videocropped.activity.editvideo.VideoCutActivity;
import com.garteto.videocropped.activity.editvideo.VideoCuttingActivity;
import com.garteto.videocropped.activity.editvideo.VideoDivideActivity;
import com.garteto.videocropped.activity.editvideo.VideoFilterActivity;
import com.garteto.videocropped.activity.editvideo.VideoMergeActivity;
import com.garteto.videocropped.activity.editvideo.VideoMusicActivity;
import com.garteto.videocropped.activity.editvideo.VideoReplayActivity;
import com.garteto.videocropped.activity.editvideo.VideoSpeedActivity;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.FileUtils.FileInfo;
import com.garteto.videocropped.utils.ScreenUtils;
import com.garteto.videocropped.video_selector.MediaFolder.MediaItem;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import life.knowledge4.videotrimmer.K4LVideoTrimmer_1;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Picking behaviour depends on pickType: type 2 is multi-select for VideoMergeActivity, and types
 * 1 and 3 to 8 each pick one video for a single editing screen.
 */
public class PhotoSelectorActivity extends AppCompatActivity {

    GridView gridView;
    /**
     * Set by the loader on each accepted video, so after loading it equals the size of the
     * all-videos folder; onPostExecute only auto-selects or plays when it is above zero.
     */
    int videoCount;
    public FrameLayout adContainer;
    TextView titleView;
    TextView nextButton;
    View topBar;
    /**
     * Ends up as the all-videos folder after loading, and is replaced when a folder is chosen in
     * the popup; stays null if no video passed the loader's filters.
     */
    MediaFolder currentAlbum;
    /**
     * Keyed by directory path; the all-videos folder uses the external storage root path as its
     * key, so both kinds of folder share this map and the selection totals.
     */
    private HashMap<String, MediaFolder> albums = new HashMap<>();
    /**
     * onCreate sets this to 1 outside merge mode and 5 in merge mode; a successful result for
     * request 520 sets it back to 5.
     */
    private int maxSelect = 5;
    private MediaFolder.MediaType mediaType = MediaFolder.MediaType.IMAGE;
    private PhotoGridAdapter adapter;
    private File cameraFile;
    /**
     * Paths passed in by the caller that should start out selected; may be null when the extra is
     * absent.
     */
    private ArrayList<String> selectedPaths;
    private LinearLayout tipLayout;
    /**
     * Filled by loadVideos together with videoDurations, one entry each per cursor row, so index i
     * of both lists refers to the same video; duration entries can be null.
     */
    private ArrayList<String> videoPaths = new ArrayList();
    private ArrayList<String> videoDurations = new ArrayList();
    private VideoLoadTask loadTask;
    private K4LVideoTrimmer_1 player;
    private AVLoadingIndicatorView loadingView;
    private int pickType;
    private LibVLC libVlc = null;
    public MediaPlayer mediaPlayer;
    /**
     * Path of the last tapped or checked cell, or the incoming "selectedVideo" extra until then;
     * single-video modes forward it to the next screen.
     */
    private String selectedVideo;
    private ImageView defaultImage;
    FolderPopupWindow albumPopup;
    private ImageView adCloseButton;


    /**
     * Reads the videos from the media store in the background and groups them into folders.
     */
    private static class VideoLoadTask extends AsyncTask<Void, Integer, List<String>> {

        /**
         * Held weakly so the running task does not keep a closed activity alive; each callback
         * rechecks that the activity still exists.
         */
        private final WeakReference<PhotoSelectorActivity> activityRef;

        VideoLoadTask(final PhotoSelectorActivity activity) {
            activityRef = new WeakReference<PhotoSelectorActivity>(activity);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            final PhotoSelectorActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                return null;

            // loadVideos runs on this background thread and appends to both the path and duration
            // lists before the loop reads them.
            activity.loadVideos(activity.videoPaths);
            if (activity.videoPaths.size() != 0) {
                // The loop stops once this task is cancelled.
                for (int i = 0; i < activity.videoPaths.size() && !isCancelled(); i++) {
                    String completePath = activity.videoPaths.get(i);
                    FileInfo fileinfo = FileUtils.getFileInfo(completePath);
                    String fileSize = fileinfo.getSize();
                    String fileTitle = fileinfo.getBaseName();
                    Long modtime = fileinfo.getLastModified();

                    // Skips files that FileUtils does not treat as video, and files whose reported
                    // size is empty or below 1 byte.
                    if (!FileUtils.isVideoFile(completePath) || TextUtils.isEmpty(fileSize) || Integer.valueOf(fileSize) < 1)
                        continue;

                    String filePath = completePath;
                    Long duration = 0l;
                    // Reads index i, which matches path i because loadVideos appended both values
                    // in the same cursor step.
                    String fileDuration = activity.videoDurations.get(i);
                    if (fileDuration != null) {
                        // Keeps only the whole part of a fractional duration, for example
                        // "12345.6" becomes "12345", so Long.valueOf can parse it.
                        if (fileDuration.contains(".")) {
                            fileDuration = fileDuration.substring(0, fileDuration.indexOf("."));
                        }
                        duration = Long.valueOf(fileDuration);
                    }

                    File file = new File(filePath);
                    // Drops clips shorter than 1000 ms, which are under one second in MediaStore's
                    // millisecond units; a null duration stays 0 and is dropped too.
                    if (file == null || !file.exists() || TextUtils.isEmpty(String.valueOf(duration)) || duration < 1000)
                        continue;

                    // Every accepted video goes into both the all-videos folder and its own
                    // directory folder, each appending to its aligned lists.
                    MediaFolder allVideosFolder = activity.allVideosAlbum(file, fileTitle, String.valueOf(modtime), String.valueOf(duration), Long.valueOf(fileSize));
                    MediaFolder parentFolder = activity.albumForFile(file, fileTitle, String.valueOf(modtime), String.valueOf(duration), Long.valueOf(fileSize));
                    if (parentFolder != null && allVideosFolder != null) {
                        parentFolder.setType(MediaFolder.MediaType.VEDIO);
                        allVideosFolder.setType(MediaFolder.MediaType.VEDIO);
                        // Reassigned on every accepted video, so the last iteration leaves the
                        // all-videos count and album in place for onPostExecute.
                        activity.videoCount = allVideosFolder.paths.size();
                        activity.currentAlbum = allVideosFolder;
                        // Preselected paths from the intent are recorded only in the directory
                        // folder, which still counts toward getSelectedCount and getSelectedItems.
                        if (activity.selectedPaths != null && activity.selectedPaths.contains(filePath)) {
                            Log.d("hhhh", "doInBackground: ggg");
                            parentFolder.selectedPaths.add(filePath);
                            MediaItem item = new MediaItem(filePath, fileTitle, String.valueOf(modtime), String.valueOf(duration), Long.valueOf(fileSize), null, 0, duration);
                            parentFolder.items.add(item);
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            final PhotoSelectorActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                return;

            // A null currentAlbum, meaning no video survived the filters, makes showAlbum show the
            // no-videos dialog instead of a grid.
            activity.showAlbum(activity.currentAlbum);
            activity.defaultImage.setVisibility(View.GONE);
            activity.loadingView.setVisibility(View.GONE);
            if (activity.videoCount > 0) {
                // Outside the merge pick type (2) the first grid item is selected; in merge mode
                // the first grid item plays, with no item selected.
                if (activity.pickType != 2) {
                    if (activity.adapter != null) {
                        activity.adapter.selectFirst();
                    }
                } else {
                    // The stored duration strings come from String.valueOf of a long, so parseLong
                    // accepts them; 10001 is used only when the entry is null.
                    String fileDuration = activity.currentAlbum.getDurations().get(0);
                    long duration = 10001;
                    if (fileDuration != null) {
                        duration = Long.parseLong(fileDuration);
                    }
                    String path = activity.currentAlbum.getPaths().get(0);
                    activity.playVideo(path, duration);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Returns the folder keyed by the file's parent directory path, creating it on first use. Each
     * call appends one entry to the path, title, modified-time, duration and size lists, so those
     * lists stay index-aligned.
     */
    private MediaFolder albumForFile(File file, String title, String modTime, String duration, Long fileSize) {
        File parentFile = file.getParentFile();
        String parentPath = parentFile.getPath();
        MediaFolder folder;

        if (!albums.containsKey(parentPath)) {
            folder = new MediaFolder(parentPath);
            folder.name = parentFile.getName();
            albums.put(parentPath, folder);
            folder.cover = file.getPath();
            folder.addPath(file.toString());
            folder.addTitle(title);
            folder.addModifiedTime(modTime);
            folder.addDuration(duration);
            folder.addSize(fileSize);
        } else {
            folder = albums.get(parentPath);
            folder.addPath(file.toString());
            folder.addTitle(title);
            folder.addModifiedTime(modTime);
            folder.addDuration(duration);
            folder.addSize(fileSize);
        }

        return folder;
    }

    /**
     * Builds a new adapter each time, so grid state is rebuilt from the album's own lists; the
     * listener below captures this album and edits only its selection lists.
     */
    private void showAlbum(final MediaFolder album) {
        if (null == album) {
            CommonUtils.showMessageDialog(this, getString(R.string.have_no_videos));
            return;
        }
        titleView.setText(album.name);

        adapter = new PhotoGridAdapter(this, album);
        // Checkboxes are shown only in merge mode; other modes select by tapping a cell.
        if (pickType != 2) {
            adapter.setHideCheckBox(true);
        } else {
            adapter.setHideCheckBox(false);
        }

        gridView.setAdapter(adapter);
        adapter.setListener(new PhotoGridAdapter.PhotoSelectListener() {
            @Override
            public void onPhotoChecked(CompoundButton button, boolean isChecked, final MediaFolder checkedAlbum, final String id, MediaItem item) {
                selectedVideo = id;
                if (isChecked) {
                    // The limit counts selections across every folder, not just this one, so picks
                    // made in another folder still count toward maxSelect.
                    if (getSelectedCount() >= maxSelect) {
                        // With the merge limit of 5 a toast names the limit; any other limit shows
                        // a PriceDialog whose buttons do nothing.
                        if (maxSelect == 5) {
                            Toast.makeText(PhotoSelectorActivity.this, getString(R.string.most_choice) + maxSelect, Toast.LENGTH_SHORT).show();
                        } else {
                            PriceDialog dialog = new PriceDialog(PhotoSelectorActivity.this, "", new PriceDialog.DialogClickListener() {
                                @Override
                                public void onOkClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                            dialog.show();
                        }
                        // Rolls the check back so the checkbox, selectedPaths and items agree that
                        // the video is not selected.
                        button.setChecked(false);
                        album.selectedPaths.remove(id);
                        for (MediaItem tmpItem : album.items) {
                            if (tmpItem.getPath().equals(id)) {
                                album.items.remove(tmpItem);
                            }
                        }
                    } else {
                        album.selectedPaths.add(id);
                        album.items.add(item);
                    }
                } else {
                    // Unchecking removes the path and every item with the same path from this
                    // album's lists.
                    album.selectedPaths.remove(id);
                    for (int i = 0; i < album.items.size(); i++) {
                        MediaItem tmpItem2 = album.items.get(i);
                        if (tmpItem2.getPath().equals(id)) {
                            album.items.remove(tmpItem2);
                        }
                    }
                }
                // Refreshes the count shown on the next button after every change, including a
                // refused check.
                updateNextButton();
            }

            @Override
            public void onPhotoClicked(String path, MediaItem item) {
                selectedVideo = path;
                // In single-pick mode a tap replaces this album's selection with the tapped video;
                // lists of other folders are left as they are.
                if (maxSelect == 1) {
                    album.selectedPaths.clear();
                    album.items.clear();
                    album.selectedPaths.add(path);
                    album.items.add(item);
                    updateNextButton();
                    adapter.notifyDataSetChanged();
                    Log.e("PhotoSelector -- ", "onItemClick : path 1 - " + path);
                }
                // Plays with the duration stored on the item when there is one; otherwise
                // probeDuration asks LibVLC for the length before playing.
                if (item != null) {
                    String itemDuration = item.getDuration();
                    if (itemDuration != null) {
                        long duration = Long.parseLong(itemDuration);
                        playVideo(path, duration);
                        Log.e("PhotoSelector -- ", "onItemClick : path 2 - " + path);
                    } else {
                        probeDuration(path);
                        Log.e("PhotoSelector -- ", "onItemClick : path 3 - " + path);
                    }
                } else {
                    probeDuration(path);
                    Log.e("PhotoSelector -- ", "onItemClick : path 4 - " + path);
                }
            }
        });
    }

    /**
     * Loads the path with its known length into the trimmer view and starts playback.
     */
    private void playVideo(String path, long duration) {
        player.loadVideoDuration(path, duration);
        player.setVideoSize(0);
        player.togglePlayPause();
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {//如果之前拒绝了该权限，需要提示用户并且提供一个重新申请权限的机会

            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.please_open_perssion))
                    .setMessage(rationale)
                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PhotoSelectorActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(getString(R.string.button_cancel), null);
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Queries every external video with no filter or sort order, so entries arrive in the
     * provider's order; a null cursor leaves both lists empty.
     */
    private void loadVideos(ArrayList<String> videoPaths) {
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.SIZE};
        ContentResolver resolver = VideoApplication.getInstance().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // Read as a string so a missing value stays null, which the loader treats as zero
                // duration.
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                Log.d("getVideo", "getVideo: " + duration);
                videoPaths.add(path);
                videoDurations.add(duration);
            }
            cursor.close();
        }
    }

    /**
     * Same bookkeeping as albumForFile, but under one fixed key, the external storage root path,
     * with the localized all-videos name.
     */
    private MediaFolder allVideosAlbum(File file, String title, String modTime, String duration, Long fileSize) {
        String parentPath = Environment.getExternalStorageDirectory().getPath();
        MediaFolder folder;

        if (!albums.containsKey(parentPath)) {
            folder = new MediaFolder(parentPath);
            folder.name = getString(R.string.all_videos);
            albums.put(parentPath, folder);
            folder.cover = file.getPath();
            folder.addPath(file.toString());
            folder.addTitle(title);
            folder.addModifiedTime(modTime);
            folder.addDuration(duration);
            folder.addSize(fileSize);
        } else {
            folder = albums.get(parentPath);
            folder.addPath(file.toString());
            folder.addTitle(title);
            folder.addModifiedTime(modTime);
            folder.addDuration(duration);
            folder.addSize(fileSize);
        }

        return folder;
    }

    /**
     * Parses the file through LibVLC on the calling thread, takes the duration it reports, then
     * releases the Media before handing path and duration to playVideo.
     */
    private void probeDuration(final String path) {
        String mediaPath = "file://" + path;
        Media m = new Media(libVlc, Uri.parse(mediaPath));
        m.parse();
        long duration = m.getDuration();
        m.release();
        playVideo(path, duration);
    }

    /**
     * A loadType extra must name a MediaFolder.MediaType constant exactly, or valueOf throws
     * IllegalArgumentException; without the extra the mode stays IMAGE.
     */
    private void readIntentExtras() {
        selectedPaths = getIntent().getStringArrayListExtra("selectedPaths");
        if (getIntent().hasExtra("loadType")) {
            mediaType = MediaFolder.MediaType.valueOf(getIntent().getStringExtra("loadType"));
        }
        if (getIntent().hasExtra("sizeLimit")) {
            long sizeLimit = getIntent().getIntExtra("sizeLimit", 1024);
        }
    }

    private boolean isVideoMode() {
        return mediaType == MediaFolder.MediaType.VEDIO;
    }

    /**
     * Must run after readIntentExtras, because the video loader starts here only when mediaType is
     * VEDIO.
     */
    private void initViews() {
        gridView = (GridView) findViewById(R.id.gv_photos);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        nextButton = (TextView) findViewById(R.id.btn_next);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.select_LoadeAVI);
        player = (K4LVideoTrimmer_1) findViewById(R.id.player);
        // Hides the trimmer's info and trim bars so the view acts only as a preview player.
        player.setVideoInformationVisibility(false);
        player.setVideoTrimerViewVisibility(false);
        if (isVideoMode()) {
            // defaultImage is assigned further down, but onPostExecute runs on the main thread
            // only after onCreate returns, so the field is set by then.
            loadTask = new VideoLoadTask(this);
            loadTask.execute();
        }

        // The folder popup spans the full screen width and half the screen height.
        albumPopup = new FolderPopupWindow(getApplicationContext(), ScreenUtils.getScreenWidth(getApplicationContext()),
                ScreenUtils.getScreenHeight(getApplicationContext()) / 2);
        albumPopup.setOutsideTouchable(true);
        topBar = findViewById(R.id.ly_top_bar);
        albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.setSelected(false);
            }
        });

        albumPopup.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each popup row carries its MediaFolder as the view tag; choosing one rebuilds
                // the grid for that folder.
                MediaFolder album = (MediaFolder) v.getTag();
                currentAlbum = album;
                titleView.setText(album.name);
                showAlbum(currentAlbum);
                albumPopup.dismiss();
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext(v);
            }
        });
        defaultImage = (ImageView) findViewById(R.id.def_img);
    }

    /**
     * Returns true only when write access is already granted; otherwise it starts a request with
     * code 1002, which onRequestPermissionsResult handles.
     */
    private boolean checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.please_open_perssion),
                    1002);
            return false;
        } else
            return true;
    }

    public void updateNextButton() {
        // Re-reads the same "type" extra that onCreate stores in pickType.
        if (getIntent().getIntExtra("type", 0) != 2) {
            // Outside merge mode the button always looks active, because one tapped video is
            // enough to proceed.
            nextButton.setSelected(true);
            nextButton.setText(getString(R.string.next));
            nextButton.setTextColor(getResources().getColor(R.color.video_next_button_color));
        } else {
            nextButton.setSelected(false);
            // In merge mode the label shows the count, for example "(3)", and the active colour
            // appears only from two selections, the minimum goNext accepts.
            if (getSelectedCount() == 0) {
                nextButton.setText(getString(R.string.next));
                nextButton.setTextColor(getResources().getColor(R.color.buttonTextColor));
            } else if (getSelectedCount() == 1) {
                nextButton.setText(getString(R.string.next) + "(" + getSelectedCount() + ")");
                nextButton.setTextColor(getResources().getColor(R.color.buttonTextColor));
            } else {
                nextButton.setText(getString(R.string.next) + "(" + getSelectedCount() + ")");
                nextButton.setTextColor(getResources().getColor(R.color.video_next_button_color));
            }
        }

    }

    /**
     * Asks the system media scanner to index the file; the completion callback does nothing.
     */
    public void scanMedia(String path) {
        MediaScannerConnection.scanFile(this, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Sums the selectedPaths sizes of every folder in albums.
     */
    public int getSelectedCount() {
        int count = 0;
        for (String key : albums.keySet()) {
            count += albums.get(key).selectedPaths.size();
        }
        Log.i("caonima", "count :" + count);
        return count;
    }

    /**
     * Gathers the items lists of every folder in map order, which HashMap does not keep stable, so
     * the result's order is not the order of selection.
     */
    public ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (String key : albums.keySet()) {
            items.addAll(albums.get(key).items);
        }
        return items;
    }

    public void goBack(View view) {
        finish();
    }

    public void goNext(View view) {
        // Does nothing until at least one item is selected.
        if (getSelectedItems().size() <= 0) {
            return;
        }
        // The extension test uses contains, so any extension holding "ts" is refused, not only
        // ".ts".
        String fileExtension = FileUtils.getExtension(getSelectedItems().get(getSelectedItems().size() - 1).getPath());
        if (fileExtension.contains("ts")) {
            Toast.makeText(this, getString(R.string.can_not_support_video) + fileExtension, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent;
        // Each single-video case forwards selectedVideo and the type with request code 1004, then
        // closes this screen; a pickType outside 1 to 8 does nothing.
        switch (pickType) {
            case 1:
                intent = new Intent(this, VideoCutActivity.class);
                intent.putExtra("selectedVideo", selectedVideo);
                intent.putExtra("type", pickType);
                CommonUtils.startActivityMaybeForResult(this, intent, 1004);
                finish();
                break;
            case 2:
                // Merging needs at least two items, and each is checked against the vob and ts
                // extensions before the list is sent as parcelables.
                if (getSelectedItems().size() <= 1) {
                    return;
                }
                for (int i = 0; i < getSelectedItems().size(); i++) {
                    fileExtension = FileUtils.getExtension(getSelectedItems().get(i).getPath());
                    if (fileExtension.contains("vob") || fileExtension.contains("ts")) {
                        Toast.makeText(this, getString(R.string.can_not_support_video) + fileExtension, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                intent = new Intent(this, VideoMergeActivity.class);
                intent.putParcelableArrayListExtra("selectVideos", getSelectedItems());
                intent.putExtra("type", pickType);
                CommonUtils.startActivityMaybeForResult(this, intent, 1004);
                finish();
                break;
            case 3:
                intent = new Intent(this, VideoMusicActivity.class);
                intent.putExtra("selectedVideo", selectedVideo);
                intent.putExtra("type", pickType);
                CommonUtils.startActivityMaybeForResult(this, intent, 1004);
                finish();
                break;
            case 4:
                intent = new Intent(this, VideoReplayActivity.class);
                intent.putExtra("selectedVideo", selectedVideo);
                intent.putExtra("type", pickType);
                CommonUtils.startActivityMaybeForResult(this, intent, 1004);
                finish();
                break;
            case 5:
                intent = new Intent(this, VideoCuttingActivity.class);
                intent.putExtra("selectedVideo", selectedVideo);
                intent.putExtra("type", pickType);
                CommonUtils.startActivityMaybeForResult(this, intent, 1004);
                finish();
                break;
            case 6:
                intent = new Intent(this, VideoDivideActivity.class);
                intent.putExtra("selectedVideo", selectedVideo);
                intent.putExtra("type", pickType);
                CommonUtils.startActivityMaybeForResult(this, intent, 1004);
                finish();
                break;
            case 7:
                intent = new Intent(this, VideoSpeedActivity.class);
                intent.putExtra("selectedVideo", selectedVideo);
                intent.putExtra("type", pickType);
                CommonUtils.startActivityMaybeForResult(this, intent, 1004);
                finish();
                break;
            case 8:
                intent = new Intent(this, VideoFilterActivity.class);
                intent.putExtra("selectedVideo", selectedVideo);
                intent.putExtra("type", pickType);
                CommonUtils.startActivityMaybeForResult(this, intent, 1004);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2000 adds a newly captured camera file to the front of every aligned list in the
        // current album, marks it selected, and stores its size as 0.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            if (cameraFile != null && cameraFile.exists()) {
                scanMedia(cameraFile.getPath());
                currentAlbum.selectedPaths.add(cameraFile.getPath());
                currentAlbum.paths.add(0, cameraFile.getPath());
                // The duration comes from the file's metadata; if setDataSource fails, the
                // exception is only printed and extraction goes on.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(this, Uri.fromFile(cameraFile));
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
                if (retriever == null) return;
                currentAlbum.titles.add(0, FileUtils.getFileBaseName(cameraFile.getPath()));
                currentAlbum.modifiedTimes.add(0, String.valueOf(System.currentTimeMillis() / 1000));
                currentAlbum.durations.add(0, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                currentAlbum.sizes.add(0, 0l);
                MediaItem item = new MediaItem(cameraFile.getPath(), FileUtils.getFileBaseName(cameraFile.getPath()),
                        String.valueOf(System.currentTimeMillis() / 1000), retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION),
                        0l, "", 0, Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                currentAlbum.items.add(item);
                showAlbum(currentAlbum);

                updateNextButton();
            }
        }

        // A successful result for request 520 raises the limit to 5 and hides the tip layout when
        // it exists.
        if (requestCode == 520 && resultCode == RESULT_OK) {
            maxSelect = 5;
            if (tipLayout != null) {
                tipLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector);
        if (!CommonUtils.setStatusBarColor(this, R.color.navigationColor)) {
            findViewById(R.id.photo_selsetotNavigation).setVisibility(View.GONE);
        }

        // pickType decides maxSelect here, before any adapter or selection logic runs.
        pickType = getIntent().getIntExtra("type", 0);
        selectedVideo = getIntent().getStringExtra("selectedVideo");
        if (pickType != 2) {
            maxSelect = 1;
        } else {
            maxSelect = 5;
        }
        ArrayList<String> options = new ArrayList<>();
        // Passes LibVLC's verbose logging option to the shared instance that probeDuration and
        // mediaPlayer use.
        options.add("-vvv");
        libVlc = new LibVLC(this, options);
        mediaPlayer = new MediaPlayer(libVlc);
        // readIntentExtras must come first, since initViews checks mediaType to decide whether to
        // start the loader.
        readIntentExtras();
        initViews();

        adContainer = (FrameLayout) this.findViewById(R.id.home_banner_view_container);
        adCloseButton = (ImageView) findViewById(R.id.iv_adclose);
        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview player and, after cancelling the loader, the LibVLC instance that
        // probeDuration relies on.
        if (player != null) {
            player.release();
        }
        // Cancels the loader so its loop stops, since the loop checks isCancelled().
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (libVlc != null) {
            libVlc.release();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002:
                // When the storage permission is granted, checkStoragePermission runs again and
                // now returns true.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The trimmer view is bound on each start and detached in onStop, so this pair brackets
        // visible playback.
        player.bindPlayer();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.detach();
        }
        // mediaPlayer is paused, released and cleared here, and onCreate is the only place that
        // creates it.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Log.e("PhotoSelector -- ", "onStop");
    }

    /**
     * Toggles the folder popup under the top bar, listing every folder in albums; the view's
     * selected state follows whether the popup is open.
     */
    public void popImageDir(View v) {
        if (albumPopup.isShowing()) {
            albumPopup.dismiss();
            v.setSelected(false);
        } else {
            albumPopup.showFolders(albums, topBar);
            v.setSelected(true);
        }
    }
}
