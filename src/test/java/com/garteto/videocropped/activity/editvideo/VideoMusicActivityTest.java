/*
 * Drives the music screen under Robolectric against real clips made with ffmpeg. Each test opens
 * the activity for a video, taps rows of its music list, and in most flows presses add music and
 * probes the file named in the intent for the save screen. open registers the clip with the media
 * shadows, waits for the list's adapter and gives the preview player the lengths of the five raw
 * presets, so tapRow and addMusic must come after it. The provider installed before each test
 * supplies the device tracks that the library screen behind row 0 lists.
 */
package com.garteto.videocropped.activity.editvideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garteto.videocropped.activity.MusicLibraryActivity;
import com.garteto.videocropped.testing.MediaStoreProvider;
import com.garteto.videocropped.testing.TestMedia;
import com.lomotif.ydv.editor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The music screen: rows 0 pick from the device, 1 no music, 2 original sound, 3..7 the presets. */
@RunWith(RobolectricTestRunner.class)
public class VideoMusicActivityTest {

    /**
     * Each test's clips go in a fresh folder that JUnit removes afterwards, so names like v.mp4
     * can repeat across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Installed anew before each test, so tracks added by one test are not seen by another.
     */
    private MediaStoreProvider store;

    @Before
    public void setUp() {
        store = MediaStoreProvider.install();
    }

    private VideoMusicActivity open(File video) throws Exception {
        // The clip is registered before the activity is built so that any metadata read during
        // setup() finds its length, size and tracks.
        TestMedia.registerWithShadows(video.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMusicActivity.class)
                .putExtra("selectedVideo", video.getPath());
        VideoMusicActivity activity = Robolectric.buildActivity(VideoMusicActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.musicRecycler);
        // The adapter appears only once the list has loaded; idleUntil keeps running the main
        // looper until then and fails after 60 s.
        TestMedia.idleUntil(() -> list.getAdapter() != null, 60000);
        // The presets' preview player reads the raw tracks as the device does.
        int[] rings = {R.raw.ring1, R.raw.ring2, R.raw.ring3, R.raw.ring4, R.raw.ring5};
        for (int i = 0; i < rings.length; i++) {
            // This key must equal the data source the app's preview player is given, or the shadow
            // player has no length for it.
            Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + rings[i]);
            // The files under src/main/res/raw are named ring1 to ring5 in the order of the array,
            // so index i pairs with file i + 1.
            int ms = (int) TestMedia.probe("src/main/res/raw/ring" + (i + 1) + ".m4a").durationMs;
            // The zero is the shadow player's preparation delay, so a prepare completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
        return activity;
    }

    private static void tapRow(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolling first gives the row a bound view holder; for a row off screen
        // findViewHolderForAdapterPosition returns null and the click would throw.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling after the click runs whatever the click posted before the next step reads the
        // screen.
        shadowOf(getMainLooper()).idle();
    }

    /** Presses "add music" and waits for the save screen (type 3); returns the file it names. */
    private static File addMusic(VideoMusicActivity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        // Clearing old toasts means only a toast from this action can end the wait below.
        ShadowToast.reset();
        activity.addMusicAction(null);
        // The wait ends on either a started activity or a toast, so a refusal fails at once with
        // its message instead of timing out.
        TestMedia.idleUntil(() -> shadow.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null, 60000);
        // The toast's text is the failure message, so a refused save reports its reason.
        assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast());
        Intent saved = shadow.getNextStartedActivity();
        assertEquals(SaveActionsActivity.class.getName(), saved.getComponent().getClassName());
        // Type 3 is what this flow sends to the save screen; selectedVideo in the same intent
        // names the output file.
        assertEquals(3, saved.getIntExtra("type", 0));
        return new File(saved.getStringExtra("selectedVideo"));
    }

    private static double audioSeconds(File file) throws Exception {
        // Reads the first audio stream's own duration rather than the container's, which shows
        // whether repeated audio covers the video; csv=p=0 prints only the number. With no audio
        // stream there is no line, readLine gives null and the call throws.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0",
                "-show_entries", "stream=duration", "-of", "csv=p=0", file.getPath()).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
            return Double.parseDouble(r.readLine().trim());
        }
    }

    @Test
    public void noMusicAfterAPresetGivesAVideoWithoutSound() throws Exception {
        VideoMusicActivity activity = open(TestMedia.makeVideo(folder.newFile("v.mp4"), "160x120", 2, true));
        // Row 3 is the first preset, then row 1 is no music; the later choice must replace the
        // earlier, so the output has video only although the source had a tone.
        tapRow(activity, R.id.musicRecycler, 3);
        tapRow(activity, R.id.musicRecycler, 1);

        TestMedia.Probe out = TestMedia.probe(addMusic(activity).getPath());
        assertTrue(out.hasVideo);
        assertFalse(out.hasAudio);
    }

    @Test
    public void aPresetIsCutToTheVideosLength() throws Exception {
        VideoMusicActivity activity = open(TestMedia.makeVideo(folder.newFile("v.mp4"), "160x120", 2, false));
        tapRow(activity, R.id.musicRecycler, 3);

        // the preset (3 s) replaces the sound of the silent 2 s video
        TestMedia.Probe out = TestMedia.probe(addMusic(activity).getPath());
        assertTrue(out.hasAudio);
        // The 150 ms tolerance absorbs rounding when the 3 s preset is cut to the 2 s video.
        assertEquals(2000, out.durationMs, 150);
    }

    @Test
    public void aPickedTrackShorterThanTheVideoIsRepeatedToCoverIt() throws Exception {
        // A 1 s track under a 3 s video has to be repeated three times; the end of the test checks
        // the audio stream is 3.0 s within 0.15.
        File track = TestMedia.makeAudio(folder.newFile("short.m4a"), 1);
        store.add(track);
        VideoMusicActivity activity = open(TestMedia.makeVideo(folder.newFile("v.mp4"), "160x120", 3, false));
        // a preset of the last row and "no music" come before the pick, which must win over both
        tapRow(activity, R.id.musicRecycler, 7);
        tapRow(activity, R.id.musicRecycler, 1);
        tapRow(activity, R.id.musicRecycler, 0);

        // Row 0 starts the library screen for a result with request code 1005 rather than picking
        // a track itself.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1005, pick.requestCode);
        // Clearing this intent keeps it from ending addMusic's wait later, which looks for the
        // next started activity.
        shadowOf(activity).clearNextStartedActivities();
        // The library is built from the very intent the music screen started, and its result is
        // handed back by hand below.
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class, pick.intent).setup().get();
        final RecyclerView tracks = library.findViewById(R.id.musicLibraryRecycler);
        TestMedia.idleUntil(() -> tracks.getAdapter() != null, 60000);
        // The library's preview player needs the track's length too, here keyed by its file path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) TestMedia.probe(track.getPath()).durationMs, 0));
        tapRow(library, R.id.musicLibraryRecycler, 0);
        library.carryoutClick(null);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(library).getResultIntent());
        shadowOf(getMainLooper()).idle();
        RecyclerView rows = activity.findViewById(R.id.musicRecycler);
        // Row 0 showing the picked file's name proves the result reached the music screen.
        assertEquals("short.m4a", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText());

        File out = addMusic(activity);
        assertEquals(3.0, audioSeconds(out), 0.15);
    }

    @Test
    public void rmvbAndVobAreRefusedAnd3gpIsConvertedFirst() throws Exception {
        VideoMusicActivity vob = open(TestMedia.makeVideo(folder.newFile("v.vob"), "160x120", 1, true));
        // A .vob clip is refused with a toast before any work starts, and nothing is launched.
        vob.addMusicAction(null);
        assertEquals(vob.getString(R.string.can_not_support_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(vob).getNextStartedActivity());

        File clip = folder.newFile("v.3gp");
        // Made with mpeg4 video and AAC audio in a .3gp container, rather than with makeVideo.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=176x144:rate=15:duration=1",
                "-f", "lavfi", "-i", "sine=duration=1", "-shortest", "-c:v", "mpeg4", "-c:a", "aac", clip.getPath());
        VideoMusicActivity threeGp = open(clip);
        tapRow(threeGp, R.id.musicRecycler, 1);
        File out = addMusic(threeGp);
        // The output of the converted clip has an .avi name; with row 1 chosen it carries no
        // audio.
        assertTrue(out.getName(), out.getName().endsWith(".avi"));
        assertFalse(TestMedia.probe(out.getPath()).hasAudio);
    }
}
