/*
 * Resolves the app's working folders under PhotoVideoMaker on external storage, creating any
 * missing one on every lookup, and offers copy, delete and extension helpers used to move photos,
 * videos and frames between them. Failures are never thrown: copy errors go to the log and delete
 * results are dropped.
 */
package taltetor.photovideomaker.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The app's folders on external storage, each made when missing, and plain file helpers. */
public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();
    private static final String APP_FOLDER = "PhotoVideoMaker";

    /** The edited photos, saved as .0.jpg, .1.jpg ... for the slide video. */
    public static String getImageInput() {
        return folder(".ImageInput");
    }

    /** The working videos and the audio loop list. */
    public static String getSlideVideo() {
        return folder(".SlideVideo");
    }

    /** The videos the user saved. */
    public static String getMyVideo() {
        return folder("My Video");
    }

    /** The theme or effect frame laid over the video. */
    public static String getImageBorder() {
        return folder(".ImageBorder");
    }

    private static String folder(String name) {
        // Each lookup rebuilds the path from the storage root, so callers can write into the
        // returned folder without creating it themselves.
        File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER + "/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
            // bytes is written as it is read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Logger.e(TAG, "copyFile " + from + ": " + e);
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** Deletes the files inside dir, keeping the folder. */
    public static void deleteFileInDir(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null when dir is missing or not a folder, and then nothing happens; only
        // direct children are removed, and a non-empty subfolder stays because File.delete removes
        // only empty folders.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** The part of name after its last dot, or "" when it has none. */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // Examples: "clip.mp3" gives "mp3", ".0.jpg" gives "jpg", "song" gives "" and "name."
        // gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
