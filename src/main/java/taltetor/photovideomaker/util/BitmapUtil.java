/*
 * Static bitmap helpers. They cover power-of-two downsampled decoding from a file, resizing,
 * rotation and flips through one matrix-based copy, alpha thresholding, and JPEG or PNG writing to
 * a path. None of the helpers recycles its input. The save methods log a failure and return null.
 */
package taltetor.photovideomaker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * Takes height before width, while createScaledBitmap takes width first. Filtering is on for
     * smoother scaling.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /** Decodes the file subsampled by powers of two while its longer side stays at least maxSize. */
    public static Bitmap resampleImage(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the header dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample while the halved side would still reach maxSize. Example: a 4000 px
        // side with maxSize 1000 gives 2 (2000), then 4 (1000), and stops before 8 (500).
        while (longer / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A copy in which every pixel whose alpha is below minAlpha is cleared. */
    public static Bitmap alphaBitmap(Bitmap bitmap, int minAlpha) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is the top byte of a packed ARGB int, and the unsigned shift keeps it in
            // 0..255. Cleared pixels become fully transparent black.
            if ((pixels[i] >>> 24) < minAlpha) {
                pixels[i] = 0;
            }
        }
        // The result is always ARGB_8888, whatever the source's config.
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(bitmap, matrix);
    }

    public static Bitmap flipVBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scaling y by -1 mirrors the image top to bottom, and createBitmap shifts the result back
        // into positive coordinates.
        matrix.preScale(1, -1);
        return transform(bitmap, matrix);
    }

    public static Bitmap flipHBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        // Filtering smooths rotations that are not right angles. The output grows to the rotated
        // bounding box.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as a JPEG; returns the path, or null when it can't be written. */
    public static String saveBitmapToLocal(String path, Bitmap bitmap) {
        return save(path, bitmap, Bitmap.CompressFormat.JPEG);
    }

    /** Writes the bitmap as a PNG, keeping transparency; returns the path, or null. */
    public static String saveBitmapToLocalPNG(String path, Bitmap bitmap) {
        return save(path, bitmap, Bitmap.CompressFormat.PNG);
    }

    private static String save(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 95 applies only to JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 95, out);
            return path;
        } catch (IOException e) {
            Logger.e(TAG, "save " + path + ": " + e);
            return null;
        }
    }
}
