/*
 * Lets the user browse the device's audio from MediaStore, search and sort it, preview a track,
 * and return the chosen track to the caller. onCreate binds the views, then loadAudioFiles queries
 * MediaStore on a background thread and posts the results to the UI thread, where setupAdapter
 * builds the list adapter. audioList holds every loaded item in the current sort order, and
 * filterAudio derives filteredList from it for the search text. Tapping an item starts a looping
 * MediaPlayer preview, and carryoutClick returns its path, name and duration as the activity
 * result.
 */
package com.garteto.videocropped.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.adapter.MusicListAdapter;
import com.garteto.videocropped.activity.View.SortListView;
import com.garteto.videocropped.filter.model.AudioItem;
import com.garteto.videocropped.utils.ClearEditText;
import com.garteto.videocropped.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicLibraryActivity extends Activity {

    RecyclerView recyclerView;
    ImageView sortHideButton;
    SortListView sortListView;
    MusicListAdapter adapter;
    boolean searchVisible = false;
    ClearEditText searchEdit;

    MediaPlayer mediaPlayer;

    /**
     * Every loaded item. Sorting reorders this list in place, and filtering reads from it.
     */
    ArrayList<AudioItem> audioList = new ArrayList<AudioItem>();
    /**
     * Search matches for a non-empty query; filterAudio clears it when the query is empty, so a
     * non-empty list means the adapter is showing matches.
     */
    ArrayList<AudioItem> filteredList = new ArrayList<AudioItem>();

    /**
     * hasSelection follows the latest select event, and carryoutClick checks it. The selected*
     * fields change only when a preview player is created, and carryoutClick returns them.
     */
    boolean hasSelection = false;
    int selectedPosition = 0;

    int playingIndex = -1;

    String selectedPath = "";
    String selectedName = "";
    long selectedDuration = 0;

    /**
     * Columns requested from MediaStore; loadAudioFiles reads each one by name with
     * getColumnIndexOrThrow.
     */
    String[] audioProjection = {MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.DATE_MODIFIED, MediaStore.Audio.AudioColumns.SIZE};
    boolean isMp3 = false;
    /**
     * Creates the adapter over audioList once loading finishes, reapplies any search text typed in
     * the meantime, and installs the selection listener. It does nothing before initViews has
     * found the RecyclerView.
     */
    private void setupAdapter() {

        if (recyclerView == null)
            return;

        adapter = new MusicListAdapter(audioList);
        recyclerView.setAdapter(adapter);
        filterAudio(searchEdit.getText().toString());
        adapter.setListener(new MusicListAdapter.OnMusicSelectListener() {
            @Override
            public void onMusicSelected(int position, boolean selected) {
                selectedPosition = position;
                hasSelection = selected;

                // Selecting releases any current preview first, so only one player runs at a time;
                // deselecting just releases it.
                if (hasSelection) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // The position is relative to the list on screen: filteredList when it holds
                    // matches, audioList otherwise.
                    if (filteredList.size()>0) {
                        AudioItem audio = filteredList.get(selectedPosition);
                        // MediaPlayer.create returns null if the file cannot be prepared; in that
                        // case nothing plays and the selected fields keep their earlier values.
                        mediaPlayer = MediaPlayer.create(MusicLibraryActivity.this, Uri.parse(audio.getPath()));
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                            selectedPath = filteredList.get(selectedPosition).getPath();
                            selectedName = filteredList.get(selectedPosition).getName();
                            // The duration is in milliseconds and comes from the prepared player
                            // rather than from the MediaStore column.
                            selectedDuration = mediaPlayer.getDuration();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.start();
                                    mp.setLooping(true);
                                }
                            });
                        }
                    }else {
                        playingIndex = position;
                        AudioItem audio = audioList.get(selectedPosition);
                        mediaPlayer = MediaPlayer.create(MusicLibraryActivity.this, Uri.parse(audio.getPath()));
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                            selectedPath = audioList.get(selectedPosition).getPath();
                            selectedName = audioList.get(selectedPosition).getName();
                            selectedDuration = mediaPlayer.getDuration();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.start();
                                    mp.setLooping(true);
                                }
                            });
                        }
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_music_library);
        if (!CommonUtils.setStatusBarColor(this, R.color.navigationColor)) {
            findViewById(R.id.tobar_top_view).setVisibility(View.VISIBLE);
        }
        isMp3 = getIntent().getBooleanExtra("isMp3", false);
        initViews();
        loadAudioFiles();
    }

    @Override
    protected void onDestroy() {
        // Releases the preview player; the null check avoids a second release when finish has
        // already done it.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    void initViews() {
        sortListView = (SortListView) findViewById(R.id.sort_lv);
        sortHideButton = (ImageView) findViewById(R.id.sort_Hide_ImageVIew);
        // Sorts audioList in place and then reapplies the search. filteredList is built by
        // scanning audioList in order, so it follows the new order.
        sortListView.setSortTypeChangeListener(new SortListView.SortTypeChangeListener() {
            @Override
            public void onSortTypeChanged(final int sortType, final boolean ascending) {
                Collections.sort(audioList, new Comparator<AudioItem>() {
                    @Override
                    public int compare(AudioItem a, AudioItem b) {
                        // sortType 1 orders by modification date, 2 by name ignoring case, and any
                        // other value by size. For sizes 5 and 9, Long.compare gives -1, so
                        // ascending puts 5 first and descending negates it to put 9 first.
                        int order = sortType == 1 ? Long.compare(a.getDateModified(), b.getDateModified())
                                : sortType == 2 ? a.getName().compareToIgnoreCase(b.getName())
                                : Long.compare(a.getSize(), b.getSize());
                        return ascending ? order : -order;
                    }
                });
                filterAudio(searchEdit.getText().toString());
            }
        });


        recyclerView = (RecyclerView)findViewById(R.id.musicLibraryRecycler);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);



        // The back arrow first closes an open search field and only finishes the activity when
        // none is shown, matching onBackPressed.
        findViewById(R.id.music_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchVisible) {
                    searchVisible = false;
                    searchEdit.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

        searchEdit = (ClearEditText) findViewById(R.id.music_seachEdit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters the list on every keystroke.
                filterAudio(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * For an empty query, points the adapter at audioList. Otherwise it points the adapter at a
     * fresh filteredList of items whose name contains the query. The match is case-sensitive, so
     * "mix" matches Remix.mp3 but not MIX.mp3. Before setupAdapter runs, it returns early, and
     * setupAdapter reapplies the text later.
     */
    public void filterAudio(String query) {
        if (adapter == null)
            return;
        filteredList.clear();
        if (TextUtils.isEmpty(query)) {
            adapter.setMusicList(audioList);
        } else {
            for (AudioItem s : audioList) {
                if (s.getName().contains(query)) {
                    filteredList.add(s);
                }
            }
            adapter.setMusicList(filteredList);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Queries MediaStore on a one-off background thread and hands the results to the UI thread.
     * Calling shutdown after submit lets the queued task finish and then ends the thread.
     */
    void loadAudioFiles() {
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Rows collect in a local list and reach audioList only inside runOnUiThread, so
                // audioList is touched only on the main thread.
                final ArrayList<AudioItem> loaded = new ArrayList<AudioItem>();
                ContentResolver contentResolver = getContentResolver();
                // Only rows with a positive duration are returned, newest modification first; this
                // is the order shown until the user sorts.
                Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, MediaStore.Audio.AudioColumns.DURATION + ">?", new String[]{"0"}, MediaStore.Audio.AudioColumns.DATE_MODIFIED + " desc", null);

                // With a null cursor nothing is posted, so audioList stays empty and no adapter is
                // ever created.
                if(cursor != null) {
                    while (cursor.moveToNext()) {
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                        String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
                        long audioId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));
                        long date_modify = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                        // Entries whose extension from CommonUtils.getExtension equals 3gpp are
                        // left out.
                        String ext = CommonUtils.getExtension(title);
                        if (!"3gpp".equals(ext)) {
                            AudioItem audioItem = new AudioItem(path, title, date_modify, size, false);
                            loaded.add(audioItem);
                        }
                    }

                    cursor.close();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            audioList.addAll(loaded);
                            setupAdapter();
                        }
                    });
                }
            }
        });
        singleThreadExecutor.shutdown();

    }

    /**
     * Toggles the search field's visibility.
     */
    public void sortClick(View view) {
        searchVisible = !searchVisible;
        if (searchVisible) {
            searchEdit.setVisibility(View.VISIBLE);
        } else {
            searchEdit.setVisibility(View.GONE);
        }
    }

    /**
     * With a selection, returns musicPath, musicName and musicDuration with RESULT_OK and closes;
     * otherwise shows a toast and stays open.
     */
    public void carryoutClick(View view) {

        if (hasSelection) {
            Intent intent = new Intent();
            intent.putExtra("musicPath", selectedPath);
            intent.putExtra("musicName", selectedName);
            intent.putExtra("musicDuration", selectedDuration);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.msg_no_selected), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();
            if (CommonUtils.isTouchOutsideEditText(v, ev)) {
                CommonUtils.hideKeyboard(MusicLibraryActivity.this, v.getWindowToken());
            }

        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void finish() {
        super.finish();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (searchVisible) {
            searchVisible = false;
            searchEdit.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
