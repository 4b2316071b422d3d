/*
 * Walks the start-up path: it asks the package manager for the launcher intent, builds the
 * activity it names, checks it is the splash, waits for the splash's background image, advances
 * the main looper's clock two seconds and follows the started intent to the home screen. Native
 * graphics mode and fixed screen qualifiers give real layout and drawing, so the home screen's
 * decor view can be drawn to a PNG under target/launch for a person to look at.
 */
package com.garteto.videocropped.constans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteto.videocropped.activity.VideoHomeActivity;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start as Android does it: the launcher intent, the splash, and two seconds later the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void launcherOpensSplashThenHomeWithEightTools() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the merged manifest, so a change to the launcher entry changes which
        // activity is built here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(splash instanceof SplashAdActivity);

        // Glide decodes launch_image on its own threads; the splash waits two seconds once it is loaded.
        ImageView image = splash.findViewById(R.id.im_bg);
        // At most 100 rounds of 50 ms, about 5 s, letting the image loader post its result to the
        // main looper.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("launch_image never reached the splash", image.getDrawable());
        // Nothing may start before the two-second delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // idleFor moves the looper's clock forward, so the delayed start runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(VideoHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity home = Robolectric.buildActivity(VideoHomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(R.id.home_grid);
        // Eight tools; the last one, at index 7, carries the sticker label.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(home.getString(R.string.sticker),
                ((TextView) grid.getChildAt(7).findViewById(R.id.home_grid_txt)).getText().toString());

        View decor = home.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on setup() and idle() having
        // laid out the window at the configured size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run.
        File png = new File("target/launch/home.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + png);
    }
}
