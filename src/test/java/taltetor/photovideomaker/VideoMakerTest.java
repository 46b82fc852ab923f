/*
 * Robolectric tests of the duration screen, the video maker SelectAudioActivity, the music picker
 * and the preview screen, with the host's ffmpeg and ffprobe making and measuring real files. Each
 * maker test writes the editor's numbered photos, starts the maker, waits on the main looper until
 * the player shows the finished file, then drives tabs, dialogs and result intents and checks
 * outputs on disk and on shadows of views, dialogs and toasts.
 */
package taltetor.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taltetor.photovideomaker.TestHost.probe;
import static taltetor.photovideomaker.TestHost.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import taltetor.photovideomaker.music.MusicActivity;
import taltetor.photovideomaker.system.Config;
import taltetor.photovideomaker.util.FileUtil;
import taltetor.photovideomaker.videoplayer.UniversalVideoView;

/** Duration, video maker, music and preview screens, with Debian's ffmpeg doing the video work. */
@RunWith(RobolectricTestRunner.class)
public class VideoMakerTest {
    /**
     * The slide video the maker writes and plays first.
     */
    private final String slide = FileUtil.getSlideVideo() + "/.slide_video_tmp.mp4";
    /**
     * The slide video with the chosen song, which replaces the slide in the player once merged.
     */
    private final String withMusic = FileUtil.getSlideVideo() + "/.audio_video_tmp.mp4";
    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<SelectAudioActivity> controller;
    private SelectAudioActivity maker;

    /** The editor's saved frames, then the video maker started as DurationActivity starts it. */
    private void open(int frames, String seconds) throws Exception {
        for (int i = 0; i < frames; i++) {
            // Named .0.jpg, .1.jpg ... as the editor saves them; each is 320 x 240, grey on the
            // left and yellow on the right.
            TestHost.photo(new File(FileUtil.getImageInput(), "." + i + ".jpg"), 320, 240, Color.GRAY, Color.YELLOW);
        }
        // The host's part: the slide video's length, which its media retriever reads back.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(slide))),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(frames * Float.parseFloat(seconds) * 1000)));
        // Example: two frames at "1.5" register 2 x 1.5 x 1000 = 3000 ms as the slide's length;
        // the maker gets the seconds as a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAudioActivity.class).putExtra("duration_val", seconds);
        controller = Robolectric.buildActivity(SelectAudioActivity.class, intent).setup();
        maker = controller.get();
    }

    /** Waits until the player shows the video ffmpeg made; returns its length as ffprobe measures it. */
    private double played(String video) throws Exception {
        // The shadow only records path and state, so the real length is measured with ffprobe.
        waitFor(() -> video.equals(player().getVideoPath()));
        assertEquals(ShadowVideoView.START, player().getCurrentVideoState());
        return Double.parseDouble(probe(video, "format=duration"));
    }

    private ShadowVideoView player() {
        return shadowOf((UniversalVideoView) maker.findViewById(R.id.videoView));
    }

    private void pick(int tab, int list, int index) throws Exception {
        maker.findViewById(tab).performClick();
        RecyclerView recyclerView = maker.findViewById(list);
        // Rows are bound only after a layout pass on the main looper, so a holder may be missing
        // right after the tab click.
        waitFor(() -> recyclerView.findViewHolderForAdapterPosition(index) != null);
        recyclerView.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** Done, with this name typed in the dialog. */
    private void save(String name) {
        maker.findViewById(R.id.imageDone).performClick();
        // The name dialog is the most recent one shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Waits for the preview screen and returns the video it was handed. */
    private String previewed() throws Exception {
        // peek leaves the intent in place while waiting; get then consumes it, so a later call
        // sees only activities started after this one.
        waitFor(() -> shadowOf(maker).peekNextStartedActivity() != null);
        Intent preview = shadowOf(maker).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        return preview.getStringExtra("extra.video.entity");
    }

    /** Picks a song through MusicActivity as a user would and hands its result back. */
    private void pickSong(String title, long millis) throws Exception {
        // The song sits in the PhotoVideoMaker folder beside the working folders, with the ".."
        // resolved by getCanonicalPath; for "gone/short" the gone folder does not exist, so ffmpeg
        // cannot write the file and only the media row points at it.
        String path = new File(FileUtil.getSlideVideo(), "../" + title + ".mp3").getCanonicalPath();
        // lavfi's sine source makes a real tone of the given seconds; 1000 ms gives "sine=d=1.0".
        TestHost.run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=d=" + millis / 1000.0, path);
        // Every call appends a row, so the newest song is last in MusicActivity's list.
        TestHost.addMedia("audio", MediaStore.Audio.Media._ID, 1L, MediaStore.Audio.Media.TITLE, title,
                MediaStore.Audio.Media.ARTIST, "Tester", MediaStore.Audio.Media.DATA, path,
                MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3", MediaStore.Audio.Media.DURATION, String.valueOf(millis));
        maker.findViewById(R.id.rlAddMusic).performClick();
        // The request intent is kept so the picker's result can be fed back against it.
        Intent request = shadowOf(maker).getNextStartedActivityForResult().intent;
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, request).setup().get();
        // MusicActivity's content is a bare ListView, taken as the content root's first child.
        ListView list = (ListView) ((ViewGroup) music.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, list.getCount() - 1, 0);
        assertTrue(music.isFinishing());
        // Delivers the picked song to the maker as if MusicActivity had returned to it.
        shadowOf(maker).receiveResult(request, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
    }

    @Test
    public void durationScreenHandsTheChosenSecondsToTheVideoMaker() {
        DurationActivity duration = Robolectric.buildActivity(DurationActivity.class).setup().get();
        ((SeekBar) duration.findViewById(R.id.sbDuration)).setProgress(3);
        // With the bar at 3, the started maker must receive 4 seconds as a string extra.
        duration.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(duration).getNextStartedActivity();
        assertEquals(SelectAudioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4f, Float.parseFloat(next.getStringExtra("duration_val")), 0f);
    }

    @Test
    public void slideVideoShowsEachPhotoForTheChosenSecondsAndPlays() throws Exception {
        open(2, "1.5");
        // Two photos at 1.5 s each make 3.0 s, within 0.1 s, in a 720 x 720 frame.
        assertEquals(3.0, played(slide), 0.1);
        assertEquals("720,720", probe(slide, "stream=width,height"));
    }

    @Test
    public void oneImageMakesAVideoOfItsSeconds() throws Exception {
        open(1, "2");
        // A single photo must still last its chosen 2 s.
        assertEquals(2.0, played(slide), 0.1);
    }

    @Test
    public void withoutFfmpegTheUnsupportedDialogClosesTheScreen() throws Exception {
        // Pointing the ffmpeg program at a path that does not exist leaves the maker unable to run
        // it; finally clears the property so later tests get the default even if open throws.
        System.setProperty("ffmpeg.program", "/nonexistent/ffmpeg");
        try {
            open(1, "1");
        } finally {
            System.clearProperty("ffmpeg.program");
        }
        // The first shown dialog must carry the not-supported message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(maker.getString(R.string.device_not_supported_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(maker.isFinishing());
    }

    @Test
    public void themeAndEffectFramesOverlayThePreviewAndEntryZeroRemovesThem() throws Exception {
        open(1, "1");
        played(slide);
        ImageView overlay = maker.findViewById(R.id.iv_video_border);
        File frame = new File(FileUtil.getImageBorder(), ".imageborder.jpg");
        pick(R.id.linearTheme, R.id.recyclerViewTheme, 1);
        // The frame is applied in the background, so the test waits for both the overlay bitmap
        // and the saved file.
        waitFor(() -> overlay.getDrawable() instanceof BitmapDrawable && frame.exists());
        int band = ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(0, 0);
        // Overlay and saved file must agree at the corner pixel.
        assertEquals(band, BitmapFactory.decodeFile(frame.getPath()).getPixel(0, 0));
        pick(R.id.linearEffect, R.id.recyclerViewEffect, 1);
        // The effect frame replaces the theme's, so the corner colour changes.
        waitFor(() -> ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(0, 0) != band);
        pick(R.id.linearEffect, R.id.recyclerViewEffect, 0);
        // Entry 0 clears the overlay to a transparent colour.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) overlay.getDrawable()).getColor());
    }

    @Test
    public void musicPickedInMusicActivityIsLoopedWhenShortMuxedWhenLongAndDeletable() throws Exception {
        open(2, "1.5");
        played(slide);
        File loopList = new File(FileUtil.getSlideVideo(), Config.NAME_FILE_LOOP);
        pickSong("short", 1000);
        // A 1000 ms song under a 3000 ms video is looped, and the muxed file keeps the video's 3.0
        // s within 0.15 s.
        assertEquals(3.0, played(withMusic), 0.15);
        // 3000 ms of video over a 1000 ms song: 3000 / 1000 + 1 copies.
        assertEquals(4, Files.readAllLines(loopList.toPath()).size());
        // The merged file has one video stream followed by one audio stream.
        assertEquals("video\naudio", probe(withMusic, "stream=codec_type"));
        maker.findViewById(R.id.btnDeleteMusic).performClick();
        // Removing the music puts the plain slide back in the player and deletes the merged file.
        assertEquals(slide, player().getVideoPath());
        assertFalse(new File(withMusic).exists());

        // The list is deleted first so its absence afterwards shows a long song is muxed without a
        // loop list.
        loopList.delete();
        pickSong("long", 5000);
        // The 5000 ms song is cut to the 3.0 s video.
        assertEquals(3.0, played(withMusic), 0.15);
        assertFalse(loopList.exists());

        // Still listed, but its folder is gone: the merge fails and its progress dialog closes.
        pickSong("gone/short", 1000);
        waitFor(() -> "Merge video fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void doneSavesACopyOrBurnsTheFrameInAndThePreviewGetsIt() throws Exception {
        open(1, "1");
        played(slide);
        save("My clip");
        String copy = previewed();
        // The test expects the space dropped from the typed name and .mp4 appended inside My
        // Video.
        assertEquals(FileUtil.getMyVideo() + "/Myclip.mp4", copy);
        // Equal sizes show that without a frame the saved video is a plain copy of the slide.
        assertTrue(new File(copy).length() == new File(slide).length());

        save("Myclip");
        // A name already used shows this toast and leaves the dialog open for another try.
        assertEquals(maker.getString(R.string.type_name_exited), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        save("");
        // An empty name falls back to one starting with the app's name.
        assertTrue(new File(previewed()).getName().startsWith(maker.getString(R.string.app_name)));

        pick(R.id.linearTheme, R.id.recyclerViewTheme, 1);
        File frame = new File(FileUtil.getImageBorder(), ".imageborder.jpg");
        waitFor(frame::exists);
        // The theme frame's corner colour, compared below with the burned-in video.
        int band = BitmapFactory.decodeFile(frame.getPath()).getPixel(0, 0);
        save("framed");
        String framed = previewed();
        String still = FileUtil.getSlideVideo() + "/still.png";
        // Extracts the saved video's first frame as a PNG for pixel checks.
        TestHost.run("ffmpeg", "-y", "-i", framed, "-frames:v", "1", still);
        Bitmap first = BitmapFactory.decodeFile(still);
        // Pixel (2, 360) sits on the left edge, halfway down the 720 x 720 video, where the frame
        // shows; red and blue must match the frame within 30.
        assertEquals(Color.red(band), Color.red(first.getPixel(2, 360)), 30);
        assertEquals(Color.blue(band), Color.blue(first.getPixel(2, 360)), 30);
        // The centre pixel differs from the edge, so the frame does not cover the whole picture.
        assertNotEquals(first.getPixel(360, 360), first.getPixel(2, 360));
    }

    @Test
    public void backAsksBeforeLeavingAndPauseResumeKeepThePosition() throws Exception {
        open(1, "2");
        played(slide);
        UniversalVideoView video = maker.findViewById(R.id.videoView);
        // Moves to 1200 ms of the 2000 ms clip before pausing.
        video.seekTo(1200);
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, player().getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, player().getCurrentVideoState());
        // Resuming keeps the position instead of restarting from 0.
        assertEquals(1200, video.getCurrentPosition());
        maker.onBackPressed();
        // Back only asks; the screen stays until the dialog is confirmed.
        assertFalse(maker.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(maker.isFinishing());
    }

    @Test
    public void previewPlaysTheSavedVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class)
                .putExtra("extra.video.entity", "/videos/saved.mp4");
        Activity preview = Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().get();
        ShadowVideoView player = shadowOf((UniversalVideoView) preview.findViewById(R.id.videoView));
        // The path arrives unchanged through the extra and playback starts right away.
        assertEquals("/videos/saved.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }
}
