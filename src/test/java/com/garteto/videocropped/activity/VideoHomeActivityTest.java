/*
 * Checks the home screen under Robolectric in two cases. With storage granted, each of the eight
 * grid tools starts PhotoSelectorActivity with its type, My videos starts MyVideoActivity and the
 * more button opens the drawer. Without it, a tool asks for both storage permissions and asks
 * again after a denial the system still lets it repeat. After a denial for good it starts nothing
 * and offers the app's settings page in a dialog. Permission answers are fed back as the activity
 * result Robolectric records for the request.
 */
package com.garteto.videocropped.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.video_editer.MyVideoActivity;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;
import com.lomotif.ydv.editor.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoHomeActivityTest {

    /**
     * The order matters, because the request is compared against this array element by element.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private static void tap(GridView grid, int position) {
        // getChildAt counts visible children, so this matches the adapter position only while the
        // grid is unscrolled; the position is also passed as the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** The system's answer to the pending request: both denied. */
    private static void deny(Activity activity) {
        // Takes the request intent Robolectric started for requestPermissions; the test fails here
        // if no request is pending.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        int denied = PackageManager.PERMISSION_DENIED;
        // The activity receives this result as its permission answer, with both names marked
        // denied.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{denied, denied}));
    }

    @Test
    public void eachToolOpensThePickerWithItsTypeMyVideosItsListAndTheMenuTheDrawer() {
        // Granted first, so each tap goes straight to the picker instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        VideoHomeActivity home = Robolectric.buildActivity(VideoHomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.home_grid);
        for (int position = 0; position < 8; position++) {
            tap(grid, position);
            Intent picker = shadowOf(home).getNextStartedActivity();
            assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
            // Position 0 carries type 1, so the eight tools carry types 1 to 8;
            // getNextStartedActivity consumes each intent, so the next tap is read fresh.
            assertEquals(position + 1, picker.getIntExtra("type", 0));
            assertEquals("VEDIO", picker.getStringExtra("loadType"));
        }

        home.findViewById(R.id.home_Myvideo).performClick();
        assertEquals(MyVideoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_more).performClick();
        // The drawer slides as the window draws.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Only the draw pass matters, not the pixels, so a 1x1 bitmap is enough.
        home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertTrue(((DrawerLayout) home.findViewById(R.id.home_drawer)).isDrawerVisible(Gravity.LEFT));
    }

    @Test
    public void withoutStorageAToolAsksForItAndOnceDeniedForGoodOffersTheSettings() {
        VideoHomeActivity home = Robolectric.buildActivity(VideoHomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.home_grid);
        tap(grid, 2);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // Denied while the system still lets the app ask: asked again at once.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        deny(home);
        // Denied for good: the next tap asks no more and offers the app's settings instead.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        // This finds a pending request only because the first denial made the activity ask again.
        deny(home);
        home.findViewById(R.id.home_Myvideo).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.ask_permission), dialog.getTitleView().getText().toString());
        // The positive button leads to the app's details page in the system settings, addressed by
        // package name.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
    }
}
