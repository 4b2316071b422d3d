/*
 * Opens the video picker through a tap on the home screen's tool grid, the way a user does, over a
 * MediaStore filled per test with ffmpeg-made files. It then checks the picker's listing, folder
 * popup, selection rules and the Intent handed to the next editor. Tool 0 opens single selection
 * with the cut editor, and tool 1 opens multi-selection with the merge editor. Tool 2 opens a
 * picker that shows a dialog when no video qualifies. Videos of half a second, and rows whose file
 * no longer exists, never appear in the counts.
 */
package com.garteto.videocropped.video_selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garteto.videocropped.activity.VideoHomeActivity;
import com.garteto.videocropped.activity.editvideo.VideoCutActivity;
import com.garteto.videocropped.activity.editvideo.VideoMergeActivity;
import com.garteto.videocropped.testing.MediaStoreProvider;
import com.garteto.videocropped.testing.TestMedia;
import com.garteto.videocropped.utils.CommonUtils;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import life.knowledge4.videotrimmer.K4LVideoTrimmer_1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The video picker over the device's MediaStore, opened from the home screen as the user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PhotoSelectorActivityTest {

    /**
     * Backing store the picker queries; each test adds its own rows through add.
     */
    private MediaStoreProvider store;
    private File root;

    @Before
    public void setUp() {
        // Installed fresh for every test, so no rows carry over between tests.
        store = MediaStoreProvider.install();
        root = Environment.getExternalStorageDirectory();
        // Both storage permissions are granted up front, so the picker reads the store instead of
        // asking the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Registers the file with the store and returns it, so a file can be created and listed in one
     * expression.
     */
    private File add(File file) {
        store.add(file);
        return file;
    }

    /** Taps the home screen's tool at the position and opens the picker it starts, its videos loaded. */
    private PhotoSelectorActivity openPicker(int position) throws Exception {
        // A new home screen per call; its grid position picks which tool, and so which picker
        // mode, starts.
        VideoHomeActivity home = Robolectric.buildActivity(VideoHomeActivity.class).setup().get();
        GridView tools = home.findViewById(R.id.home_grid);
        tools.performItemClick(tools.getChildAt(position), position, position);
        // Builds the picker from the exact Intent the home screen started, so the extras that
        // choose the mode are the real ones.
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View loading = picker.findViewById(R.id.select_LoadeAVI);
        // Waits, up to the 60000 limit, for the loading spinner to hide, which marks the end of
        // the background scan.
        TestMedia.idleUntil(() -> loading.getVisibility() == View.GONE, 60000);
        // One more pass runs work posted when loading ended, such as filling the grid.
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so views outside the content layout, such as the top bar, are
     * found too.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void listsTheLongVideosByFolderAndHandsTheTappedOneToItsEditor() throws Exception {
        File a = add(TestMedia.makeVideo(new File(root, "DCIM/a.mp4"), "160x120", 2, false));
        add(TestMedia.makeVideo(new File(root, "DCIM/b.mp4"), "160x120", 2, false));
        // Only a (2 s), b (2 s) and c (3 s) should be listed: short.mp4 is half a second long and
        // gone.mp4 is deleted below.
        File c = add(TestMedia.makeVideo(new File(root, "Movies/c.mp4"), "160x120", 3, false));
        add(TestMedia.makeVideo(new File(root, "Movies/short.mp4"), "160x120", 0.5, false));
        // A row whose file is gone, as the store keeps one until the next scan.
        File gone = add(TestMedia.makeVideo(new File(root, "Movies/gone.mp4"), "160x120", 2, false));
        assertTrue(gone.delete());

        PhotoSelectorActivity picker = openPicker(0);
        GridView grid = picker.findViewById(R.id.gv_photos);
        assertEquals(picker.getString(R.string.all_videos), text(picker, R.id.tv_top_bar_title));
        // 3 = a, b and c; the short file and the deleted row are dropped.
        assertEquals(3, grid.getAdapter().getCount());
        View first = grid.getChildAt(0);
        assertEquals("a.mp4", text(first, R.id.ch_photo_Title));
        // The date label is the file's last-modified time in yy-MM-dd form.
        assertEquals(CommonUtils.formatTime(a.lastModified(), "yy-MM-dd"), text(first, R.id.ch_photo_date));
        assertEquals("00:02", text(first, R.id.ch_photo_time));
        // In the cut picker the per-item check box is hidden, because one tap chooses the video.
        assertEquals(View.GONE, first.findViewById(R.id.ch_photo_select).getVisibility());

        picker.findViewById(R.id.tv_top_bar_title).performClick();
        assertTrue(picker.albumPopup.isShowing());
        ListView folders = picker.albumPopup.getContentView().findViewById(R.id.lv_img_dir);
        Set<String> rows = new HashSet<>();
        View movies = null;
        // Each folder row is built with no view to reuse, its title collected, and the Movies row
        // kept for the tap below.
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            View row = folders.getAdapter().getView(i, null, folders);
            rows.add(text(row, R.id.tv_dir_title));
            movies = text(row, R.id.tv_dir_title).startsWith("Movies") ? row : movies;
        }
        // Counts exclude the filtered files: Movies holds c, short and gone, yet only c is
        // counted.
        assertEquals(new HashSet<>(Arrays.asList(picker.getString(R.string.all_videos) + " (3)",
                "DCIM (2)", "Movies (1)")), rows);
        movies.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picker.albumPopup.isShowing());
        // The tapped row, recycled by the list, is filled again.
        assertTrue(rows.contains(text(folders.getAdapter().getView(0, movies, folders), R.id.tv_dir_title)));
        assertEquals("Movies", text(picker, R.id.tv_top_bar_title));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("00:03", text(grid.getChildAt(0), R.id.ch_photo_time));

        // Tapping the thumbnail loads that video into the trimmer, here the 3000 ms clip c.
        grid.getChildAt(0).findViewById(R.id.img_photo).performClick();
        assertEquals(3000, ((K4LVideoTrimmer_1) picker.findViewById(R.id.player)).getVideoDuration());
        // Next starts the cut editor with the path as a plain string and type 1, and the picker
        // finishes.
        picker.findViewById(R.id.btn_next).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(c.getPath(), editor.getStringExtra("selectedVideo"));
        assertEquals(1, editor.getIntExtra("type", 0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void mergeCountsTheCheckedVideosNeedsTwoAndRefusesTsAndASixth() throws Exception {
        // The half-second file is in the store but stays out of the grid.
        add(TestMedia.makeVideo(new File(root, "DCIM/short.mp4"), "160x120", 0.5, false));
        File a = TestMedia.makeVideo(new File(root, "DCIM/a.mp4"), "160x120", 2, false);
        for (String name : new String[]{"a", "b", "c", "d", "e", "f"}) {
            File copy = new File(root, "DCIM/" + name + ".mp4");
            // a.mp4 already exists, so only b to f are copied from it; all six are registered.
            if (!copy.exists()) {
                Files.copy(a.toPath(), copy.toPath());
            }
            add(copy);
        }
        add(TestMedia.makeVideo(new File(root, "DCIM/g.ts"), "160x120", 2, false));

        PhotoSelectorActivity picker = openPicker(1);
        GridView grid = picker.findViewById(R.id.gv_photos);
        TextView next = picker.findViewById(R.id.btn_next);
        // 7 = a to f plus g.ts; the half-second file is left out.
        assertEquals(7, grid.getChildCount());
        // The first video listed plays, not the store's first row.
        assertEquals(2000, ((K4LVideoTrimmer_1) picker.findViewById(R.id.player)).getVideoDuration());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.ch_photo_select).getVisibility());

        // One checked video gives "next(1)", but merging needs two, so next starts nothing.
        grid.getChildAt(0).findViewById(R.id.ch_photo_select).performClick();
        assertEquals(picker.getString(R.string.next) + "(1)", next.getText().toString());
        next.performClick();
        assertNull(shadowOf(picker).getNextStartedActivity());

        // Child 6 is g.ts: next refuses it with a toast naming the "ts" extension, and the box is
        // unchecked again afterwards.
        grid.getChildAt(6).findViewById(R.id.ch_photo_select).performClick();
        next.performClick();
        assertEquals(picker.getString(R.string.can_not_support_video) + "ts", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
        grid.getChildAt(6).findViewById(R.id.ch_photo_select).performClick();

        // With a and b checked, next starts the merge editor with both items in the order they
        // were checked; each item carries its duration as a string.
        grid.getChildAt(1).findViewById(R.id.ch_photo_select).performClick();
        assertEquals(picker.getString(R.string.next) + "(2)", next.getText().toString());
        next.performClick();
        Intent merge = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoMergeActivity.class.getName(), merge.getComponent().getClassName());
        ArrayList<MediaFolder.MediaItem> items = merge.getParcelableArrayListExtra("selectVideos");
        assertEquals(2, items.size());
        assertEquals(new File(root, "DCIM/a.mp4").getPath(), items.get(0).getPath());
        assertEquals(new File(root, "DCIM/b.mp4").getPath(), items.get(1).getPath());
        assertEquals("2000", items.get(1).getDuration());

        // Checks children 2 to 5, which would make six; the sixth is refused with the most_choice
        // toast, and the count stays at 5.
        for (int i = 2; i < 6; i++) {
            grid.getChildAt(i).findViewById(R.id.ch_photo_select).performClick();
        }
        assertEquals(picker.getString(R.string.most_choice) + 5, ShadowToast.getTextOfLatestToast());
        assertEquals(picker.getString(R.string.next) + "(5)", next.getText().toString());
    }

    @Test
    public void noVideosShowsTheNoVideosDialog() throws Exception {
        // The only video is the half-second one, which is filtered out, so tool 2's picker finds
        // none and shows its dialog.
        add(TestMedia.makeVideo(new File(root, "DCIM/short.mp4"), "160x120", 0.5, false));
        openPicker(2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
