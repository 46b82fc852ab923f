/*
 * Blurs a bitmap by sliding a box average along each row and writing the result transposed, then
 * running the same pass over the transposed pixels, which averages the original columns and
 * transposes back. Pixels past the border repeat the edge pixel.
 */
package taltetor.photovideomaker.util;

import android.graphics.Bitmap;

/** Box blur: each pixel becomes the mean of the (2 * radius + 1) square around it. */
public class FastBlur {

    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // A radius below 1 yields null instead of a bitmap.
        if (radius < 1) {
            return null;
        }
        // With reuse allowed and a mutable bitmap the input is blurred in place; otherwise an
        // ARGB_8888 copy is blurred and the input stays untouched.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] transposed = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurRows(pixels, transposed, w, h, radius);
        blurRows(transposed, pixels, h, w, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Blurs each row of in (w x h) and writes the result transposed (h x w) into out. */
    private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
        int div = 2 * radius + 1;
        int[] sum = new int[4];
        for (int y = 0; y < h; y++) {
            int row = y * w;
            java.util.Arrays.fill(sum, 0);
            // The first window is centred on x = 0; with radius 2 it reads indices 0, 0, 0, 1, 2
            // after clamping, so the edge pixel counts three times.
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[row + clamp(i, w)], 1);
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                // Slides the window right by one: the pixel entering at x + radius + 1 is added
                // and the one leaving at x - radius removed, keeping exactly div samples per
                // channel so each mean stays within 0..255.
                add(sum, in[row + clamp(x + radius + 1, w)], 1);
                add(sum, in[row + clamp(x - radius, w)], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * ((pixel >>> (24 - 8 * c)) & 0xff);
        }
    }

    private static int clamp(int i, int size) {
        return Math.max(0, Math.min(size - 1, i));
    }
}
