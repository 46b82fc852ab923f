/*
 * Shared fixtures for the Robolectric tests: a MediaStore provider answering from a static row
 * map, a JPEG generator, a polling wait that advances the main looper while real background work
 * runs, and wrappers that run the host's ffmpeg and ffprobe programs.
 */
package taltetor.photovideomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The device's part for the tests: a media store holding what a test made, waiting, ffmpeg tools. */
public class TestHost {

    /** MediaStore's provider: answers image and audio queries with the rows a test added. */
    public static class Media extends ContentProvider {
        /**
         * Rows per media kind, keyed "images" or "audio"; static, so they outlive any one provider
         * instance.
         */
        static final Map<String, List<Map<String, Object>>> ROWS = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : ROWS.getOrDefault(uri.getPathSegments().get(1), new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row lacks comes back as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Adds a row of "images" or "audio": column, value, column, value ... */
    public static void addMedia(String kind, Object... columnsAndValues) {
        // When the media authority is not yet served by Media, rows from any earlier registration
        // are dropped and a fresh provider registered, so the map holds only rows added since.
        if (!(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) instanceof Media)) {
            Media.ROWS.clear();
            Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        }
        Map<String, Object> row = new HashMap<>();
        // Arguments alternate column name and value; an odd count fails on the missing value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        Media.ROWS.computeIfAbsent(kind, k -> new ArrayList<>()).add(row);
    }

    /** A real JPEG of w x h, its left half one colour and its right half another. */
    public static String photo(File file, int w, int h, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        // The right half starts at w / 2, so for w = 40 columns 20 to 39 take the second colour.
        new Canvas(bitmap).drawRect(w / 2f, 0, w, h, paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 JPEG is lossy, so colours read back drift slightly, which isRed
            // tolerates.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /** Runs the main looper, and lets background work go on, until done holds (60 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            // Each round moves the main looper's clock 100 ms and also sleeps 100 ms of real time
            // so threads such as an ffmpeg process can progress; 600 rounds bound the wait at
            // about 60 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // A condition still false after the last round fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** What a command prints, stderr included. */
    public static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read to the end before waiting, so a chatty process cannot stall on a full
        // pipe.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    /** ffprobe's value of one entry, e.g. "format=duration" or "stream=codec_type", "" when unreadable. */
    public static String probe(String path, String entry) throws IOException, InterruptedException {
        // "-v error" hides the banner and csv=p=0 drops the section name, so each matching stream
        // prints one line, e.g. "video\naudio" or "720,720".
        return run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "csv=p=0", path);
    }

    public static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }
}
