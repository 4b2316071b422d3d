package com.garteto.videocropped.activity.editvideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.testing.MediaStoreProvider;
import com.garteto.videocropped.testing.TestMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import life.knowledge4.videotrimmer.K4LVideoTrimmer_1;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Opens an editor as the photo selector does, and follows it to the screen it hands on to. */
final class Editors {

    private Editors() {
    }

    /** A 2 s video with picture and sound, known to the device's MediaStore and retrievers. */
    static File video(File dir) throws Exception {
        MediaStoreProvider.install();
        File video = TestMedia.makeVideo(new File(dir, "clip.mp4"), "320x240", 2, true);
        // Lets the shadowed media classes answer for this file.
        TestMedia.registerWithShadows(video.getPath());
        return video;
    }

    /** Starts the editor with the video and type, and waits until its trimmer holds the length. */
    static <T extends Activity> T open(Class<T> editor, File video, int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
                .putExtra("selectedVideo", video.getPath()).putExtra("type", type);
        T activity = Robolectric.buildActivity(editor, intent).setup().get();
        // Only these editors hold a trimmer; its duration turns positive once it has read the
        // video.
        if (activity instanceof BaseVideoEditActivity) {
            final K4LVideoTrimmer_1 trimmer = ((BaseVideoEditActivity) activity).videoTrimmer;
            TestMedia.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return trimmer.getVideoDuration() > 0;
                }
            }, 60000);
        }
        // Advances the main looper clock by 2 s, so delayed posts run as well.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** Types the name into the open name dialog and confirms it. */
    static void name(String name) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the work posted by the confirm run.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for ffmpeg and the scan (it answers on a worker thread) until the editor hands on and finishes. */
    static Intent next(final Activity editor) throws Exception {
        TestMedia.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the next screen being started and the editor finishing, whichever
                // comes last.
                return shadowOf(editor).peekNextStartedActivity() != null && editor.isFinishing();
            }
        }, 60000);
        // peek leaves the intent in place; get takes it.
        return shadowOf(editor).getNextStartedActivity();
    }

    /** The saved file the save screen was started with, after checking that screen and the type. */
    static String saved(Activity editor, int type) throws Exception {
        Intent intent = next(editor);
        assertEquals(SaveActionsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", 0));
        return intent.getStringExtra("selectedVideo");
    }

    /** The first frame, shrunk to 4x2 grey values, to tell a turn from a mirror. */
    static int[] grey(String path) throws Exception {
        // Needs ffmpeg on the test machine's PATH. One frame scaled to 4x2 in 8-bit grey goes to
        // stdout as 8 bytes, one per pixel, row by row.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-vf", "scale=4:2",
                "-vframes", "1", "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            // Output is read to the end before waitFor, so the process is not left blocked on a
            // full pipe.
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
        }
        assertEquals(0, process.waitFor());
        int[] grey = new int[bytes.size()];
        for (int i = 0; i < grey.length; i++) {
            // & 0xff turns Java's signed byte into 0 to 255.
            grey[i] = bytes.toByteArray()[i] & 0xff;
        }
        return grey;
    }
}
