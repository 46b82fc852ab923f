/*
 * Thin wrappers over android.util.Log; the one-argument d logs under the app-wide PhotoVideoMaker
 * tag.
 */
package taltetor.photovideomaker.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "PhotoVideoMaker";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
