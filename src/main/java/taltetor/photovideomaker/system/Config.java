/*
 * Static app-wide settings: a fixed concat-list file name and the screen width in pixels. The
 * width stays 0 until init is called, which MainActivity does first.
 */
package taltetor.photovideomaker.system;

import android.content.Context;

public class Config {
    /** Concat list of the song copies that are joined into the looped audio. */
    public static final String NAME_FILE_LOOP = ".list_audio_loop.txt";

    public static int SCREENWIDTH;

    public static void init(Context context) {
        SCREENWIDTH = context.getResources().getDisplayMetrics().widthPixels;
    }
}
