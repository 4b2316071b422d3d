/*
 * Lists the app's saved videos in a two-column grid and lets the user play, search, rename, cut,
 * merge, share, locate and delete them. loadVideos queries MediaStore on a worker thread and hands
 * the result to updateAdapter on the UI thread. updateAdapter builds the adapter once and only
 * swaps lists afterwards. The adapter is given the selectedPaths list, so check changes, popup
 * deletes and the delete dialog all work on one list. Search mode and the adapter's edit mode
 * together decide what the goEdit button and Back do.
 */
package com.garteto.videocropped.video_editer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.activity.editvideo.VideoCutActivity;
import com.garteto.videocropped.activity.editvideo.VideoMergeActivity;
import com.garteto.videocropped.utils.ClearEditText;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.LogUtils;
import com.garteto.videocropped.video_play.VideoPlayActivity;
import com.garteto.videocropped.video_selector.MediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyVideoActivity extends AppCompatActivity {
    private static final String TAG = MyVideoActivity.class.getCanonicalName();
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * Holds the full list from the last load, newest first. filterVideos builds subsets from it,
     * and those subsets hold the same item objects.
     */
    private ArrayList<MediaFolder.MediaItem> videoList = new ArrayList<>();
    /**
     * Paths of checked rows. The same list object is handed to the adapter on creation and after
     * each reset, and it is emptied in place rather than replaced.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    VideoItemPopup popupMenu;
    /**
     * True while the search field is shown; it changes how goEdit and Back behave.
     */
    private boolean searchMode = false;

    ClearEditText searchEdit;
    /**
     * Taken from the SelectedCount extra and passed to the adapter's setSelectMode when the
     * adapter is created.
     */
    private int selectedCount = 0;

    public FrameLayout bannerContainer;
    private ImageView closeBannerButton;

    /**
     * The dialog title and the path prefix used by onShowPath, both read from string resources in
     * onCreate.
     */
    String currentVideoPath = "";
    String phoneStoragePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        currentVideoPath = getString(R.string.msg_current_video_path);
        phoneStoragePath = getString(R.string.phone_storage);
        // When CommonUtils.setStatusBarColor returns false, the myVideo_isLowVersion view is
        // hidden.
        boolean setStatusBarSuccess = CommonUtils.setStatusBarColor(this, R.color.navigationColor);
        if (!setStatusBarSuccess)
            findViewById(R.id.myVideo_isLowVersion).setVisibility(View.GONE);
        initViews();
        loadIntentData();
        // The loaded list reaches the adapter only through runOnUiThread from the worker. It is
        // therefore applied after onCreate returns, when popupMenu is already set.
        popupMenu = new VideoItemPopup(this);

        bannerContainer = (FrameLayout) this.findViewById(R.id.home_banner_view_container);
        closeBannerButton = (ImageView) this.findViewById(R.id.iv_adclose);
        // The close icon only hides the banner container.
        closeBannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerContainer.setVisibility(View.GONE);
            }
        });

    }

    private void loadIntentData() {
        // Defaults to 0 when the extra is absent.
        selectedCount = getIntent().getIntExtra("SelectedCount", 0);

        loadVideos();
    }

    /**
     * Fills a new list on a worker thread and swaps it in on the UI thread.
     */
    private void loadVideos() {
        // Filled off the UI thread and assigned to videoList only inside runOnUiThread, so the UI
        // never reads a half-filled list.
        final ArrayList<MediaFolder.MediaItem> loaded = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] columns = new String[]{MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.VideoColumns.SIZE};
                // The LIKE argument is the video dir followed by %, which matches every path that
                // starts with that dir.
                String[] condition_args = {FileUtils.getVideoDir(MyVideoActivity.this) + "%"};

                // 检索所有设备上的看到视频文件
                // Define Uri
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // query()方法 参数1：要查询的Uri 参数2：要查找的列 参数3：列应该满足的条件(相当于SQL的where)
                // 参数4： 区间 参数5：结果排序
                Cursor c = getContentResolver().query(uri, columns,
                        MediaStore.Video.Media.DATA + " like ?", condition_args,
                        MediaStore.Video.Media.DATE_MODIFIED);
                // A null cursor leaves the current list and adapter untouched.
                if (c != null) {
                    while (c.moveToNext()) {
                        String pp = c.getString(c
                                .getColumnIndex(MediaStore.Video.Media.DATA));// 路径
                        String name = c.getString(c
                                .getColumnIndex(MediaStore.Video.Media.TITLE));// 视频名称
                        String date = c.getString(c
                                .getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));// 修改日期
                        String duration = c.getString(c
                                .getColumnIndex(MediaStore.Video.Media.DURATION));// 时长（毫秒）
                        // Size is kept in kilobytes by integer division, so 1536000 bytes gives
                        // 1500.
                        long size = c.getLong(c.getColumnIndex(MediaStore.Video.Media.SIZE)) / 1024;// 视频文件大小
                        // A negative size from MediaStore is replaced by the length of the file on
                        // disk, also in kilobytes.
                        if (size < 0) {
                            LogUtils.logDebug("dml", "this video size < 0 " + pp);
                            File f = new File(pp);
                            size = f.length() / 1024; // 获取视频文件大小
                        }
                        // Only paths containing /VideoCut/ are kept, on top of the prefix match in
                        // the query.
                        if (!pp.contains("/VideoCut/")) {
                            continue;
                        }
                        File videoFile = new File(pp);
                        // Rows whose file is no longer on disk are skipped, so stale MediaStore
                        // entries are not listed.
                        if (videoFile == null || !videoFile.exists()) {
                            continue;
                        }
                        // An empty duration becomes "0" so that Long.valueOf below gets a number.
                        if (TextUtils.isEmpty(duration)) {
                            duration = "0";
                        }
                        MediaFolder.MediaItem items = new MediaFolder.MediaItem(pp, name, date, duration,
                                size, null, 0L, Long.valueOf(duration));

                        loaded.add(items);
                    }
                    // The cursor is closed before the UI update is posted.
                    c.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoList = loaded;
                            // The query sorted by DATE_MODIFIED ascending, so reversing puts the
                            // newest first.
                            Collections.reverse(videoList);
                            updateAdapter(videoList);
                        }
                    });
                }
            }
        }).start();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.myVideo_recycleView);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        searchEdit = (ClearEditText) findViewById(R.id.myVideo_seachEdit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters from videoList, so clearing the field restores the full
                // list.
                filterVideos(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The first call builds the adapter and its item listener; later calls only swap the list and
     * selection. The select mode and listener set here therefore stay for the activity's life. The
     * list passed may be the full list or a filtered subset. Every call ends with a full
     * notifyDataSetChanged.
     */
    private void updateAdapter(final ArrayList<MediaFolder.MediaItem> videoList) {
        if (adapter == null) {
            adapter = new VideoListAdapter(this, videoList, selectedPaths);
            adapter.setSelectMode(selectedCount);
            recyclerView.setAdapter(adapter);
            adapter.setListener(new VideoListAdapter.VideoItemListener() {
                @Override
                public void onItemClick(final MediaFolder.MediaItem item) {
                    // The type extra only changes the log line. Every click opens
                    // VideoPlayActivity with the item under request code 1004.
                    int sel = MyVideoActivity.this.getIntent().getIntExtra("type", 0);
                    if (sel == 1) {
                        Log.d(TAG, "onselect: crop_video_play");

                    } else if (sel == 2) {
                        Log.d(TAG, "onselect: merge_video_play");
                    }
                    Intent intent = new Intent(MyVideoActivity.this, VideoPlayActivity.class);
                    intent.putExtra("selectedVideo", item);
                    CommonUtils.startActivityMaybeForResult(MyVideoActivity.this, intent, 1004);
                }

                @Override
                public void onCheckChanged(MediaFolder.MediaItem item, boolean isSelected) {
                    // Keeps selectedPaths in step with the row check boxes; showDeleteConfirm
                    // deletes whatever this list holds.
                    if (isSelected)
                        selectedPaths.add(item.getPath());
                    else
                        selectedPaths.remove(item.getPath());
                }

                @Override
                public void onMoreClick(final MediaFolder.MediaItem item, View anchor, final int position) {
                    // Placement depends on the anchor's y on screen. When yScreen + l() + 100
                    // exceeds r(), e gets -l() - 100 and bomb_two is used; otherwise e gets -40
                    // with bomb_one. For example, yScreen 1500, l() 400 and r() 1800 give 2000 >
                    // 1800, so e(-500) is called.
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);
                    int yScreen = location[1];
                    popupMenu.d(-240);
                    if (yScreen + popupMenu.l() + 100 > popupMenu.r()) {
                        popupMenu.e(-popupMenu.l() - 100);
                        popupMenu.c().setBackgroundResource(R.drawable.bomb_two);
                    } else {
                        popupMenu.c().setBackgroundResource(R.drawable.bomb_one);
                        popupMenu.e(-40);
                    }
                    // A new listener is set on each More click, so the one popup instance acts on
                    // the item and position of the latest click.
                    popupMenu.setListener(new VideoItemPopup.PopupActionListener() {
                        @Override
                        public void onRename() {
                            LogUtils.logDebug(TAG, item.getTitle());
                            // position is the adapter row, used after a rename to redraw only that
                            // row.
                            showRenameDialog(MyVideoActivity.this, item, item.getPath(), item.getTitle(), position);
                        }

                        @Override
                        public void onCut() {
                            Intent intent = new Intent(MyVideoActivity.this, VideoCutActivity.class);
                            intent.putExtra("selectedVideo", item.getPath());
                            CommonUtils.startActivityMaybeForResult(MyVideoActivity.this, intent, 1004);
                            // This activity closes right after the cut screen is started.
                            finish();
                        }

                        @Override
                        public void onMerge() {
                            ArrayList<MediaFolder.MediaItem> selectedVideos = new ArrayList<>();
                            // The merge screen starts with this one item as its only selected
                            // video.
                            selectedVideos.add(item);
                            Intent intent = new Intent(MyVideoActivity.this, VideoMergeActivity.class);
                            intent.putParcelableArrayListExtra("selectVideos", selectedVideos);
                            CommonUtils.startActivityMaybeForResult(MyVideoActivity.this, intent, 1004);
                            finish();
                        }

                        @Override
                        public void onShare() {
                            File file = new File(item.getPath());
                            FileUtils.shareVideo(MyVideoActivity.this, "video/*", file);
                        }

                        @Override
                        public void onShowPath() {
                            // Shows the path from the segment after /0/. For
                            // /storage/emulated/0/VideoCut/a.mp4, indexOf gives 17 and the start
                            // is 19, so the dialog shows the phone storage label followed by
                            // /VideoCut/a.mp4. With no /0/ in the path, indexOf is -1 and the text
                            // starts at index 1.
                            int videoPathStartIndex = item.getPath().indexOf("/0/") + 2;
                            int videoPathEndIndex = item.getPath().length();
                            String relativeVideoPath = item.getPath().substring(videoPathStartIndex, videoPathEndIndex);
                            CommonUtils.showTitledMessageDialog(MyVideoActivity.this,
                                    currentVideoPath, phoneStoragePath + relativeVideoPath);
                        }

                        @Override
                        public void onDelete() {
                            // A single menu delete reuses the shared selection list, so it is
                            // emptied first (a dialog dismissed by back or an outside tap leaves it
                            // filled) and cleared again by the confirm and cancel handlers.
                            selectedPaths.clear();
                            selectedPaths.add(item.getPath());
                            showDeleteConfirm();
                        }
                    });
                    // The popup opens only outside edit mode, but the listener above is replaced
                    // either way.
                    if (!adapter.isEditMode())
                        popupMenu.a(anchor);
                }
            });
        } else {
            adapter.setSelectedPaths(selectedPaths);
            adapter.setVideoList(videoList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Renames the file in place, keeping its folder and extension, then rescans it and updates the
     * row's title and path.
     */
    private void showRenameDialog(final Context context, final MediaFolder.MediaItem item, final String videoPath, final String videoName, final int position) {
        // An empty path returns without showing a dialog.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        new MaterialDialog.Builder(context)
                .title(getString(R.string.gallery_rename))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(null, videoName, false, new MaterialDialog.InputCallback() {
                    // With alwaysCallInputCallback this runs on every change. The original name
                    // disables the positive button and shows a message, an empty name shows a
                    // message, and any other name clears it. The false passed to input disallows
                    // empty input.
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        dialog.getInputEditText().setHintTextColor(context.getResources().getColor(
                                android.R.color.white));
                        if (input.toString().equals(videoName)) {
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                            dialog.setContent(getString(R.string.same_file_name));
                        } else if (TextUtils.isEmpty(input)) {
                            dialog.setContent(getString(R.string.file_not_empty));
                        } else {
                            dialog.setContent(null);
                        }
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String newName = dialog.getInputEditText().getText().toString();
                        // The new name goes into the same folder with the extension taken from the
                        // last dot in the whole path, so /x/VideoCut/a.mp4 renamed to b becomes
                        // /x/VideoCut/b.mp4.
                        String tempFile = videoPath.substring(0, videoPath.lastIndexOf("/") + 1) + newName +
                                videoPath.substring(videoPath.lastIndexOf("."), videoPath.length());
                        File file = new File(videoPath);
                        // When the old file is missing or is not a plain file, nothing is shown or
                        // changed.
                        if (file.exists() && file.isFile() && !TextUtils.isEmpty(tempFile)) {
                            // Another file of the new name is not replaced; a change of case alone
                            // is allowed.
                            if ((tempFile.equalsIgnoreCase(videoPath) || !new File(tempFile).exists())
                                    && file.renameTo(new File(tempFile))) {
                                Toast.makeText(context, getString(R.string.user_change_successful), Toast.LENGTH_SHORT).show();

                                // Only the new path is scanned, and the callback just logs the
                                // result.
                                MediaScannerConnection.scanFile(context, new String[]{tempFile}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                                }
                                            });
                                // The row's item is shared by the full and the filtered list.
                                item.setTitle(newName);
                                item.setPath(tempFile);
                                // Only this row is redrawn, at the position taken from the More
                                // click.
                                adapter.notifyItemChanged(position);
                            } else {
                                Toast.makeText(context, getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .alwaysCallInputCallback()
                .show();
    }

    /**
     * Confirm deletes every path in selectedPaths, leaves edit mode, empties the list, restores
     * the edit label and reloads from MediaStore. Cancel does the same reset without deleting or
     * reloading.
     */
    protected void showDeleteConfirm() {
        new MaterialDialog.Builder(this).content(
                getString(R.string.msg_sure_to_delete)).positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            // The reload at the end shows whichever files remain after deletion.
                            FileUtils.deleteRecursively(new File(selectedPaths.get(i)));
                        }
                        adapter.setEditMode(false);
                        // removeAll of itself empties the list in place, keeping the same object.
                        selectedPaths.removeAll(selectedPaths);
                        adapter.setSelectedPaths(selectedPaths);
                        ((TextView) findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_edit));
                        adapter.notifyDataSetChanged();
                        loadVideos();
                    }
                })
                .negativeText(android.R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        adapter.setEditMode(false);
                        selectedPaths.removeAll(selectedPaths);
                        adapter.setSelectedPaths(selectedPaths);
                        ((TextView) findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_edit));
                        adapter.notifyDataSetChanged();
                    }
                }).cancelable(true).show();
    }

    /**
     * Matching is a case-sensitive substring test on the full path, not on the title, so "Cut"
     * matches /VideoCut/a.mp4 but "cut" does not. The result is a new list of the same items, and
     * videoList itself is never changed here.
     */
    public void filterVideos(String input) {
        if (TextUtils.isEmpty(input)) {
            updateAdapter(videoList);
        } else {
            ArrayList<MediaFolder.MediaItem> result = new ArrayList<>();
            for (MediaFolder.MediaItem item : videoList) {
                if (item.getPath().contains(input)) {
                    result.add(item);
                }
            }
            updateAdapter(result);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, the keyboard is hidden when CommonUtils.isTouchOutsideEditText
        // reports the touch outside the focused view. The event is then always passed on, so taps
        // still reach the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (CommonUtils.isTouchOutsideEditText(v, ev)) {
                CommonUtils.hideKeyboard(MyVideoActivity.this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Click handler for the back, search and goEdit views, told apart by view id; other ids do
     * nothing.
     */
    public void myVideoNavigationAction(View view) {
        switch (view.getId()) {
            case R.id.myVideo_back:
                finish();
                break;

            case R.id.myVideo_seach:
                // Entering search clears the field, relabels goEdit as cancel, hides back and
                // opens the keyboard.
                searchMode = true;
                searchEdit.setVisibility(View.VISIBLE);
                searchEdit.setText("");
                searchEdit.setHint(getString(R.string.search));
                ((TextView) findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.button_cancel));
                ((ImageView) findViewById(R.id.myVideo_back)).setVisibility(View.GONE);
                CommonUtils.showKeyboard(searchEdit, this);
                break;

            // This button cancels search, enters edit mode, or deletes, depending on the current
            // search and edit state; outside search it does nothing until a list has been shown.
            case R.id.myVideo_goEdit:
                LogUtils.logDebug(TAG, getString(R.string.gallery_edit));
                // Leaving search clears edit mode and the selection, then reloads from MediaStore
                // in place of the filtered list.
                if (searchMode) {
                    searchMode = false;
                    searchEdit.setVisibility(View.GONE);

                    adapter.setEditMode(false);
                    selectedPaths.removeAll(selectedPaths);
                    adapter.setSelectedPaths(selectedPaths);
                    loadVideos();
                    ((TextView) findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_edit));
                    ((ImageView) findViewById(R.id.myVideo_back)).setVisibility(View.VISIBLE);
                } else if (adapter != null) {
                    if (adapter.isEditMode()) {
                        // In edit mode the button asks to delete when anything is checked, and
                        // simply leaves edit mode when nothing is.
                        if (selectedPaths.size() > 0) {
                            showDeleteConfirm();
                        } else {
                            adapter.setEditMode(false);
                            selectedPaths.removeAll(selectedPaths);
                            adapter.setSelectedPaths(selectedPaths);
                            ((TextView) findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_edit));
                        }
                    } else {
                        // Outside edit mode the button enters edit mode and is relabelled as
                        // delete.
                        adapter.setEditMode(true);
                        ((TextView) findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_delete));
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search and reloads the full list; only outside search does it close
        // the activity. Unlike goEdit, it keeps edit mode and the selection as they are.
        if (searchMode) {
            searchMode = false;
            searchEdit.setVisibility(View.GONE);
            loadVideos();
            ((ImageView) this.findViewById(R.id.myVideo_back)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_edit));
        } else {
            super.onBackPressed();
        }
    }
}
