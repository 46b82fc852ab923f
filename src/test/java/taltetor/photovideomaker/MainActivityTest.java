/*
 * Robolectric test of the launcher screen. launch starts whatever activity the manifest declares
 * as launcher, with read permission granted, and saves a screenshot; the test seeds the media
 * store with two generated photos and a stale editor frame, then checks that Next with nothing
 * ticked does nothing, while Next with both ticked starts the editor with their paths in list
 * order and clears the stale frame.
 */
package taltetor.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import taltetor.photovideomaker.ui.EditorActivity;
import taltetor.photovideomaker.util.FileUtil;

/** Start: the launcher lists the device's photos and opens the editor on the picked ones. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity as Android would, and saves its screen to target/launcher.png. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built so it can read the media store in its first
        // lifecycle pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast fails if the manifest's launcher is not MainActivity; setup runs create, start
        // and resume and makes the window visible before the screenshot.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path lands in a target folder under the working directory, which must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    @Test
    public void pickedPhotosOpenTheEditorAndNoneOpensNothing() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
        String first = TestHost.photo(new File(dir, "a.jpg"), 40, 30, Color.RED, Color.RED);
        String second = TestHost.photo(new File(dir, "b.jpg"), 30, 40, Color.BLUE, Color.BLUE);
        TestHost.addMedia("images", MediaStore.Images.Media.DATA, first);
        TestHost.addMedia("images", MediaStore.Images.Media.DATA, second);
        File oldFrame = new File(FileUtil.getImageInput(), ".0.jpg");
        // A frame left from an earlier edit, which the second Next must remove.
        TestHost.photo(oldFrame, 8, 8, Color.GREEN, Color.GREEN);

        MainActivity activity = launch();
        activity.findViewById(R.id.btnNext).performClick();
        // With no photo ticked no activity may start.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ListView list = activity.findViewById(R.id.listPhotos);
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        activity.findViewById(R.id.btnNext).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        // The extra must be a list holding the ticked paths in list order, here the red 40 x 30
        // photo and then the blue 30 x 40 one.
        assertEquals(new ArrayList<>(Arrays.asList(first, second)), started.getSerializableExtra("photo_id_list"));
        assertFalse(oldFrame.exists());
    }
}
