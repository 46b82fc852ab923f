/*
 * Drives the photo editor under Robolectric. Before each test it writes two small JPEGs, starts
 * EditorActivity with them and waits for the first to load. Each test then works the tool buttons
 * and checks the result in bitmaps, image matrices and view state. Helpers fetch the shown photo
 * and the overlay area, open a panel and tap a row, draw a view into a bitmap and send synthetic
 * touches. Results show up later, so steps poll with waitFor before asserting, and expected
 * colours come from decoding the app's own drawables.
 */
package taltetor.photovideomaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taltetor.photovideomaker.TestHost.isRed;
import static taltetor.photovideomaker.TestHost.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import taltetor.photovideomaker.DurationActivity;
import taltetor.photovideomaker.R;
import taltetor.photovideomaker.TestHost;
import taltetor.photovideomaker.system.Config;
import taltetor.photovideomaker.ui.widget.StickerViewEdit;
import taltetor.photovideomaker.util.FileUtil;
import taltetor.photovideomaker.widget.CropperView;

/** Editor tests, on a red|blue landscape photo and a green portrait one. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * A fresh activity for every test, built by openEditor, so no state carries from one test to
     * the next.
     */
    private EditorActivity editor;

    @Before
    public void openEditor() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
        String landscape = TestHost.photo(new File(dir, "l.jpg"), 400, 300, Color.RED, Color.BLUE);
        String portrait = TestHost.photo(new File(dir, "p.jpg"), 300, 400, Color.GREEN, Color.GREEN);
        // Config is set up before the build below, whose setup() already runs the activity's
        // onCreate, onStart and onResume.
        Config.init(RuntimeEnvironment.getApplication());
        // The extra holds the two strings TestHost.photo returned, landscape first, so the editor
        // starts on the red|blue photo and its counter reads 1/2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("photo_id_list", new ArrayList<>(Arrays.asList(landscape, portrait)));
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        waitForPhoto();
    }

    private void waitForPhoto() throws InterruptedException {
        // The progress bar going to GONE marks a photo as loaded; the save test calls this again
        // once a save has moved on to the next photo.
        waitFor(() -> editor.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private Bitmap shown(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private ImageView photo() {
        return ((CropperView) editor.findViewById(R.id.img_main)).getmImageView();
    }

    private RelativeLayout area() {
        return editor.findViewById(R.id.rlMain);
    }

    /** Opens a panel from its menu button and taps entry index of its list. */
    private void pick(int menu, int panel, int index) throws InterruptedException {
        editor.findViewById(menu).performClick();
        View view = editor.findViewById(panel);
        // A panel is either the RecyclerView itself or a group whose first child is the list.
        RecyclerView list = (RecyclerView) (view instanceof RecyclerView ? view : ((ViewGroup) view).getChildAt(0));
        // Rows are bound only after a layout pass, so the holder for index can be null straight
        // after the click; without the wait the next line could throw a NullPointerException.
        waitFor(() -> list.findViewHolderForAdapterPosition(index) != null);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    private int colorOf(int drawable, int x, int y) {
        return BitmapFactory.decodeResource(editor.getResources(), drawable).getPixel(x, y);
    }

    private static Bitmap render(View view) {
        // The view must already be laid out, because createBitmap throws for a zero width or
        // height; this is why tests wait on getWidth first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void photoLoadsScaledWithCounterAndBlurredBackdrop() {
        assertEquals("1/2", ((TextView) editor.findViewById(R.id.tv_frame_count)).getText().toString());
        Bitmap bitmap = shown(photo());
        // 400x300 shown 1028 wide keeps 4:3: the factor is 1028/400 = 2.57, and 300 x 2.57 = 771.
        assertEquals(1028, bitmap.getWidth());
        assertEquals(771, bitmap.getHeight());
        Bitmap backdrop = shown(editor.findViewById(R.id.ivBackgroundBlur));
        // 10 px into the red half, a radius-25 blur mixes in the blue.
        assertTrue(Color.blue(backdrop.getPixel(backdrop.getWidth() / 2 - 10, backdrop.getHeight() / 2)) > 40);
    }

    @Test
    public void blurSliderSetsTheBackdropRadiusWithZeroAsOne() {
        SeekBar slider = editor.findViewById(R.id.sb_blur);
        // Progress 0 is applied as radius 1, so the pixel 10 px into the red half stays red.
        slider.setProgress(0);
        // setProgress never calls onStopTrackingTouch, so the test calls the registered listener's
        // method itself, as a lifted finger would.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        Bitmap sharp = shown(editor.findViewById(R.id.ivBackgroundBlur));
        assertTrue(isRed(sharp.getPixel(sharp.getWidth() / 2 - 10, sharp.getHeight() / 2)));
        slider.setProgress(25);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        Bitmap blurred = shown(editor.findViewById(R.id.ivBackgroundBlur));
        assertTrue(Color.blue(blurred.getPixel(blurred.getWidth() / 2 - 10, blurred.getHeight() / 2)) > 40);
    }

    @Test
    public void filterTintsThePhotoAndHighlightsItsTab() throws Exception {
        pick(R.id.iv_filter, R.id.frame_filter, 0);
        // Child 1 of the area is the filter overlay; the border tests read child 2.
        ImageView filter = (ImageView) area().getChildAt(1);
        waitFor(() -> filter.getDrawable() instanceof BitmapDrawable);
        assertEquals(colorOf(R.drawable.filter_1, 0, 0), shown(filter).getPixel(0, 0));
        // The filter image lies over the photo at 20% opacity, so it tints the photo rather than
        // hiding it.
        assertEquals(0.2f, filter.getAlpha(), 0.001f);
        int picked = editor.getResources().getColor(R.color.bottomstripup);
        // The chosen tool's button takes the bottomstripup colour, and other buttons such as blur
        // must not.
        assertEquals(picked, ((ColorDrawable) editor.findViewById(R.id.iv_filter).getBackground()).getColor());
        assertNotEquals(picked, ((ColorDrawable) editor.findViewById(R.id.iv_blur).getBackground()).getColor());
    }

    @Test
    public void backgroundReplacesTheBackdropAndEntryZeroPutsThePhotoBack() throws Exception {
        ImageView backdrop = editor.findViewById(R.id.ivBackgroundBlur);
        pick(R.id.iv_background, R.id.frame_background, 1);
        waitFor(() -> shown(backdrop).getPixel(5, 5) == colorOf(R.drawable.bg_1, 0, 0));
        pick(R.id.iv_background, R.id.frame_background, 0);
        // assertSame needs the very Bitmap object the photo shows, not just equal pixels, so entry
        // 0 puts the unblurred photo itself back.
        assertSame(shown(photo()), shown(backdrop));
    }

    @Test
    public void borderOverlaysThePhotoAndEntryZeroRemovesIt() throws Exception {
        ImageView border = (ImageView) area().getChildAt(2);
        pick(R.id.iv_border, R.id.recyclerView_Border, 1);
        // Child 4 of the flipper is the border panel.
        assertEquals(4, ((ViewFlipper) editor.findViewById(R.id.view_flipper_editor)).getDisplayedChild());
        waitFor(() -> border.getDrawable() instanceof BitmapDrawable);
        assertEquals(colorOf(R.drawable.border_1, 0, 0), shown(border).getPixel(0, 0));
        // The border image is clear in its middle, so the photo shows through at (48, 48).
        assertEquals(Color.TRANSPARENT, shown(border).getPixel(48, 48));
        pick(R.id.iv_border, R.id.recyclerView_Border, 0);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) border.getDrawable()).getColor());
    }

    @Test
    public void stickerMovesScalesRotatesAndDeletesOneInEditAtATime() throws Exception {
        int before = area().getChildCount();
        pick(R.id.iv_emoji, R.id.frame_emoji, 0);
        pick(R.id.iv_emoji, R.id.frame_emoji, 1);
        // New stickers are appended after the existing children, at indexes before and before + 1.
        StickerViewEdit first = (StickerViewEdit) area().getChildAt(before);
        StickerViewEdit second = (StickerViewEdit) area().getChildAt(before + 1);
        waitFor(() -> second.getWidth() == 320);
        // Both 128 px stickers sit at (96..224); only the second shows its red delete handle.
        assertEquals(Color.TRANSPARENT, render(first).getPixel(96, 96));
        assertTrue(isRed(render(second).getPixel(96, 96)));
        int color = colorOf(R.drawable.sticker_2, 64, 64);
        // Dragging from the centre moves the sticker 40 px right, to span 136..264 across, so x =
        // 250, which lay outside 96..224 before, is now on it.
        drag(second, 160, 160, 200, 160);
        assertEquals(color, render(second).getPixel(250, 160));
        // The rotate handle, now at (264, 224), dragged twice as far from the centre doubles it.
        drag(second, 264, 224, 328, 288);
        // Doubled to 256 px around its centre (200, 160), the sticker spans 72..328 across and
        // 32..288 down, so (300, 200) lies on it.
        assertEquals(color, render(second).getPixel(300, 200));
        // A tap with no movement at (72, 32), the new top-left corner where the delete handle now
        // sits, removes only the second sticker, the one in edit.
        drag(second, 72, 32, 72, 32);
        assertEquals(before + 1, area().getChildCount());
        assertSame(first, area().getChildAt(before));
    }

    @Test
    public void typedTextBecomesAStickerThatComesToTheTopAndEmptyTextAddsNothing() throws Exception {
        editor.findViewById(R.id.iv_addtext).performClick();
        EditText text = editor.findViewById(R.id.etText);
        waitFor(() -> text.getWidth() > 0);
        int before = area().getChildCount();
        // With the field still empty, Add leaves the child count unchanged.
        editor.findViewById(R.id.btnAddText).performClick();
        assertEquals(before, area().getChildCount());
        text.setText("Hello");
        editor.findViewById(R.id.btnAddText).performClick();
        // The text sticker is appended at index before, and the emoji added next goes above it.
        StickerViewEdit sticker = (StickerViewEdit) area().getChildAt(before);
        pick(R.id.iv_emoji, R.id.frame_emoji, 0);
        waitFor(() -> sticker.getWidth() > 0);
        touch(sticker, MotionEvent.ACTION_DOWN, 160, 160);
        // ((320 + w) / 2, (320 - h) / 2) is the top-right corner of a box the size of the text
        // field, centred in the 320 px sticker.
        touch(sticker, MotionEvent.ACTION_DOWN, (320 + text.getWidth()) / 2f, (320 - text.getHeight()) / 2f);
        assertSame(sticker, area().getChildAt(area().getChildCount() - 1));
    }

    @Test
    public void toolsRotateFlipFillFitAndShowTheGridWhileDragging() {
        editor.findViewById(R.id.iv_tools).performClick();
        editor.findViewById(R.id.imageFlipH).performClick();
        // After a horizontal flip the blue half is on the left, so (10, 385) reads blue.
        assertTrue(Color.blue(shown(photo()).getPixel(10, 385)) > 200);
        editor.findViewById(R.id.imageRotateLeft).performClick();
        // A quarter turn swaps width and height to 771 wide, and the red half, on the right after
        // the flip, is now on top.
        assertEquals(771, shown(photo()).getWidth());
        assertTrue(isRed(shown(photo()).getPixel(385, 10)));
        editor.findViewById(R.id.imageFlipV).performClick();
        assertTrue(isRed(shown(photo()).getPixel(385, 1017)));
        editor.findViewById(R.id.imageRotateRight).performClick();
        assertEquals(1028, shown(photo()).getWidth());
        // Flip H, left turn, flip V and right turn together leave the photo as it began, with red
        // on the left.
        assertTrue(isRed(shown(photo()).getPixel(10, 385)));

        float[] matrix = new float[9];
        editor.findViewById(R.id.imageScreenIn).performClick();
        photo().getImageMatrix().getValues(matrix);
        // Fill scales the short 771 px side to 320 (320/771, about 0.415), so the long side
        // overflows; fit scales the long 1028 px side to 320 (about 0.311).
        assertEquals(320f / 771, matrix[Matrix.MSCALE_X], 0.001f);
        editor.findViewById(R.id.imageScreenExit).performClick();
        photo().getImageMatrix().getValues(matrix);
        assertEquals(320f / 1028, matrix[Matrix.MSCALE_X], 0.001f);

        View grid = ((CropperView) editor.findViewById(R.id.img_main)).getmGridView();
        touch(photo(), MotionEvent.ACTION_DOWN, 100, 100);
        // A third of the way down lies a grid line: it has some alpha while a finger is down and
        // is fully clear after UP.
        assertTrue(Color.alpha(render(grid).getPixel(0, grid.getHeight() / 3)) > 0);
        touch(photo(), MotionEvent.ACTION_UP, 100, 100);
        assertEquals(0, Color.alpha(render(grid).getPixel(0, grid.getHeight() / 3)));
    }

    @Test
    public void saveWritesEachEditedPhotoThenOpensDuration() throws Exception {
        pick(R.id.iv_border, R.id.recyclerView_Border, 1);
        ImageView border = (ImageView) area().getChildAt(2);
        waitFor(() -> border.getDrawable() instanceof BitmapDrawable);
        editor.findViewById(R.id.llSave).performClick();
        // Saving the first photo moves the editor on to the second, so the counter reads 2/2.
        waitFor(() -> "2/2".contentEquals(((TextView) editor.findViewById(R.id.tv_frame_count)).getText()));
        Bitmap first = BitmapFactory.decodeFile(FileUtil.getImageInput() + "/.0.jpg");
        assertEquals(320, first.getWidth());
        int edge = colorOf(R.drawable.border_1, 0, 0);
        // JPEG compression shifts colours, so channels are compared within 24; (1, 160) lies on
        // the border and (100, 160) on the red half.
        assertEquals(Color.red(edge), Color.red(first.getPixel(1, 160)), 24);
        assertEquals(Color.green(edge), Color.green(first.getPixel(1, 160)), 24);
        assertTrue(isRed(first.getPixel(100, 160)));
        // The border overlay is reset to a clear bitmap for the next photo.
        assertEquals(Color.TRANSPARENT, ((BitmapDrawable) border.getDrawable()).getBitmap().getPixel(0, 0));

        waitForPhoto();
        editor.findViewById(R.id.llSave).performClick();
        // Saving the last photo starts DurationActivity; the progress bar is also awaited so that
        // the save is over before .1.jpg is read.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        waitFor(() -> editor.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(DurationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Color.green(BitmapFactory.decodeFile(FileUtil.getImageInput() + "/.1.jpg").getPixel(160, 160)) > 200);
    }

    @Test
    public void backClosesAnOpenPanelThenAsksBeforeLeaving() {
        editor.findViewById(R.id.iv_blur).performClick();
        ViewFlipper flipper = editor.findViewById(R.id.view_flipper_editor);
        // Child 1 of the flipper is the blur panel, and child 0 shows when no panel is open.
        assertEquals(1, flipper.getDisplayedChild());
        editor.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        // The second back press shows a confirm dialog instead of finishing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}
