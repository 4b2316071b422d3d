/*
 * Exercises the my-videos screen over real clips written into the app's VideoCut directory and
 * indexed in a provider subclass that records each cursor it returns. Every test starts from
 * beach, city and forest, each one second longer and one day newer than the one before, plus a row
 * whose file has been deleted, and the list shows three rows newest first. Tests open the
 * activity, wait for its adapter and lay the list out at a fixed size to reach row views. Search,
 * rename, menu delete and edit-mode delete are then driven through clicks and MaterialDialogs
 * dialogs.
 */
package com.garteto.videocropped.video_editer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.testing.MediaStoreProvider;
import com.garteto.videocropped.testing.TestMedia;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.video_play.VideoPlayActivity;
import com.garteto.videocropped.video_selector.MediaFolder;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My videos over ffmpeg-made files in the VideoCut folder, as MediaStore lists them. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    /**
     * The app's video directory, resolved again in each setup.
     */
    private File dir;

    /** The store, keeping the cursors it hands out; with {@code none} set it answers no query. */
    public static class Store extends MediaStoreProvider {
        /**
         * Static and cleared in setup, so each test sees only the cursors of its own queries.
         */
        static final List<Cursor> cursors = Collections.synchronizedList(new ArrayList<Cursor>());
        /**
         * When true, query returns null, and the null is still recorded, so a test can wait on the
         * count of queries.
         */
        static boolean none;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor cursor = none ? null : super.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Before
    public void makeVideos() throws Exception {
        Store.cursors.clear();
        Store.none = false;
        // Registering this subclass under the media authority makes its recording query the one
        // the app reaches.
        MediaStoreProvider store = Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        dir = FileUtils.getVideoDir(RuntimeEnvironment.getApplication());
        String[] names = {"beach", "city", "forest"};
        for (int i = 0; i < names.length; i++) {
            // Lengths of 1, 2 and 3 s, so beach, city and forest show 00:01, 00:02 and 00:03.
            File video = TestMedia.makeVideo(new File(dir, names[i] + ".mp4"), "160x120", 1 + i, false);
            // Each file is one day (86400000 ms) newer than the one before, so forest is newest
            // and beach oldest.
            video.setLastModified(1599998400000L + i * 86400000L);
            store.add(video);
        }
        // A file MediaStore still lists but that is gone from the disk.
        File gone = TestMedia.makeVideo(new File(dir, "gone.mp4"), "160x120", 1, false);
        store.add(gone);
        // Deleted only after add, so the row stays while the file is gone.
        gone.delete();
    }

    private MyVideoActivity open(Intent intent) throws Exception {
        final MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class, intent).setup().get();
        TestMedia.idleUntil(() -> list(activity).getAdapter() != null, 60000);
        return activity;
    }

    private static RecyclerView list(MyVideoActivity activity) {
        return activity.findViewById(R.id.myVideo_recycleView);
    }

    private static View row(MyVideoActivity activity, int position) {
        RecyclerView list = list(activity);
        // Measuring and laying out binds view holders for the rows that fit, which
        // findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewestFirstMarksTheFirstRowsAndFilters() throws Exception {
        // With SelectedCount 2 the first two rows get the selected background.
        MyVideoActivity activity = open(new Intent().putExtra("SelectedCount", 2));
        assertEquals(3, list(activity).getAdapter().getItemCount());
        // The first cursor must have been closed once the list was read.
        assertTrue(Store.cursors.get(0).isClosed());
        String[] expected = {"forest", "city", "beach"};
        for (int i = 0; i < 3; i++) {
            View row = row(activity, i);
            assertEquals(expected[i], text(row, R.id.myVideo_Title));
            // Newest first, so row i is 3 - i seconds long: forest 00:03, city 00:02, beach 00:01.
            assertEquals(String.format("00:%02d", 3 - i), text(row, R.id.myVideo_time));
            assertEquals(i < 2, shadowOf(row.getBackground()).getCreatedFromResId() == R.drawable.video_selected);
        }
        // Row 2 is beach, whose modification time set in makeVideos gives this day.
        assertEquals("2020-09-13", text(row(activity, 2), R.id.myVideo_date));

        activity.findViewById(R.id.myVideo_seach).performClick();
        ((TextView) activity.findViewById(R.id.myVideo_seachEdit)).setText("cit");
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("city", text(row(activity, 0), R.id.myVideo_Title));
    }

    @Test
    public void editBeforeAnyListIsShownDoesNothing() throws Exception {
        Store.none = true;
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        // With no cursor the list gets no adapter, so the wait is on the single recorded query.
        TestMedia.idleUntil(() -> Store.cursors.size() == 1, 60000);
        TextView edit = activity.findViewById(R.id.myVideo_goEdit);
        edit.performClick();
        // The label keeps its edit text, showing edit mode was not entered.
        assertEquals(activity.getString(R.string.gallery_edit), edit.getText().toString());
    }

    @Test
    public void renameUnderAFilterMovesTheFileAndTheRow() throws Exception {
        MyVideoActivity activity = open(new Intent());
        activity.findViewById(R.id.myVideo_seach).performClick();
        ((TextView) activity.findViewById(R.id.myVideo_seachEdit)).setText("beach");
        // Under the beach filter only one row is left, so position 0 is beach.
        row(activity, 0).findViewById(R.id.myVideo_more).performClick();
        activity.popupMenu.k().findViewById(R.id.myVideo_reName).performClick();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        // An empty name and the unchanged name both leave OK disabled; another name enables it.
        dialog.getInputEditText().setText("");
        assertFalse(ok.isEnabled());
        dialog.getInputEditText().setText("beach");
        assertFalse(ok.isEnabled());
        dialog.getInputEditText().setText("sea");
        assertTrue(ok.isEnabled());
        ok.performClick();

        // The rename is checked on disk, in the filtered row and in the path the play intent
        // carries.
        assertFalse(new File(dir, "beach.mp4").exists());
        assertTrue(new File(dir, "sea.mp4").exists());
        View row = row(activity, 0);
        assertEquals("sea", text(row, R.id.myVideo_Title));
        row.findViewById(R.id.myVideo_itme).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(dir, "sea.mp4").getPath(),
                ((MediaFolder.MediaItem) play.getParcelableExtra("selectedVideo")).getPath());

        // The name of another video is refused, and both files are kept.
        row(activity, 0).findViewById(R.id.myVideo_more).performClick();
        activity.popupMenu.k().findViewById(R.id.myVideo_reName).performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("city");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Taking the name city fails with a toast while the other file is still there.
        assertEquals(activity.getString(R.string.modify_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "sea.mp4").exists());
    }

    @Test
    public void aCancelledMenuDeleteKeepsItsVideo() throws Exception {
        MyVideoActivity activity = open(new Intent());
        row(activity, 0).findViewById(R.id.myVideo_more).performClick();
        activity.popupMenu.k().findViewById(R.id.myVideo_deleat).performClick();
        // Cancelling skips the positive action, so forest at row 0 stays; city at row 1 is deleted
        // after confirming.
        ShadowDialog.getLatestDialog().cancel();
        row(activity, 1).findViewById(R.id.myVideo_more).performClick();
        activity.popupMenu.k().findViewById(R.id.myVideo_deleat).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(new File(dir, "forest.mp4").exists());
        assertFalse(new File(dir, "city.mp4").exists());
    }

    @Test
    public void editModeDeletesTheCheckedFilesAfterConfirming() throws Exception {
        final MyVideoActivity activity = open(new Intent());
        // The first tap on this button enters edit mode, where tapping rows 0 and 2 checks forest
        // and beach; the second tap asks to delete them.
        activity.findViewById(R.id.myVideo_goEdit).performClick();
        row(activity, 0).findViewById(R.id.myVideo_itme).performClick();
        row(activity, 2).findViewById(R.id.myVideo_itme).performClick();
        activity.findViewById(R.id.myVideo_goEdit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(new File(dir, "forest.mp4").exists());
        assertFalse(new File(dir, "beach.mp4").exists());
        assertTrue(new File(dir, "city.mp4").exists());
        // The test waits until only one row remains before reading it.
        TestMedia.idleUntil(() -> list(activity).getAdapter().getItemCount() == 1, 60000);
        assertEquals("city", text(row(activity, 0), R.id.myVideo_Title));
        // The remaining row shows no select mark after the delete.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.myVideo__select).getVisibility());
    }
}
