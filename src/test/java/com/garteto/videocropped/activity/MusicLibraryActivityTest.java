/*
 * Runs MusicLibraryActivity under Robolectric against three files in a test MediaStore, then
 * checks the list it builds and the track it returns. The search box filters by name, the default
 * order puts the newer file first, and the name and size headers re-sort the list. Pressing
 * confirm with nothing chosen shows a toast instead of finishing. Tapping a row and confirming
 * returns the track's path, name and probed length with RESULT_OK.
 */
package com.garteto.videocropped.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.garteto.videocropped.testing.MediaStoreProvider;
import com.garteto.videocropped.testing.TestMedia;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Idles the main looper so pending filter and layout work runs, then reads each row's title by
     * adapter position. findViewHolderForAdapterPosition gives null for a row not laid out, so
     * this needs every row on screen.
     */
    private static List<String> rows(RecyclerView list) {
        shadowOf(getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.dubbingText)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsFiltersSortsAndReturnsTheTappedTrack() throws Exception {
        MediaStoreProvider store = MediaStoreProvider.install();
        File alpha = TestMedia.makeAudio(folder.newFile("alpha.m4a"), 2);
        File zulu = TestMedia.makeAudio(folder.newFile("zulu.m4a"), 1);
        // A byte copy of zulu under a 3gpp name, so only the extension sets it apart when it is
        // left out of the list.
        File memo = new File(folder.getRoot(), "memo.3gpp");
        Files.copy(zulu.toPath(), memo.toPath());
        // Puts alpha 100 s before zulu, which fixes the newest-first order.
        alpha.setLastModified(System.currentTimeMillis() - 100000);
        for (File f : new File[]{alpha, zulu, memo}) {
            store.add(f);
        }
        // Registers zulu's probed length with Robolectric's media player, with no preparation
        // delay, so a player given zulu's path is known to the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(zulu.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) TestMedia.probe(zulu.getPath()).durationMs, 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicLibraryActivity.class).putExtra("isMp3", false);
        MusicLibraryActivity activity = Robolectric.buildActivity(MusicLibraryActivity.class, intent).setup().get();
        EditText search = activity.findViewById(R.id.music_seachEdit);
        final RecyclerView list = activity.findViewById(R.id.musicLibraryRecycler);
        // typed while the device's audio may still be loading
        search.setText("alp");
        TestMedia.idleUntil(() -> list.getAdapter() != null, 60000);
        assertEquals(Arrays.asList("alpha.m4a"), rows(list));
        activity.carryoutClick(null);
        assertEquals(activity.getString(R.string.msg_no_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // newest first, and no 3gpp recording
        search.setText("");
        assertEquals(Arrays.asList("zulu.m4a", "alpha.m4a"), rows(list));
        activity.findViewById(R.id.name_container).performClick();
        assertEquals(Arrays.asList("alpha.m4a", "zulu.m4a"), rows(list));
        activity.findViewById(R.id.size_container).performClick();
        assertEquals(Arrays.asList("zulu.m4a", "alpha.m4a"), rows(list));
        // A second tap on the same header reverses the order.
        activity.findViewById(R.id.size_container).performClick();
        assertEquals(Arrays.asList("alpha.m4a", "zulu.m4a"), rows(list));

        search.setText("zu");
        // No rows call follows this search, so the looper is idled here to lay out the filtered
        // list before its first row is tapped.
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.carryoutClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(zulu.getPath(), result.getStringExtra("musicPath"));
        assertEquals("zulu.m4a", result.getStringExtra("musicName"));
        assertEquals(TestMedia.probe(zulu.getPath()).durationMs, result.getLongExtra("musicDuration", 0));
    }
}
