/*
 * MyAdapter fixed to fit-center scaling, so each thumbnail shows whole inside its square instead
 * of being cropped. All other arguments pass straight through.
 */
package taltetor.photovideomaker.ui.adapter;

import android.content.Context;

/** The video maker's theme and effect rows: frames show whole. */
public class VideoThemeAdapter extends MyAdapter {

    public VideoThemeAdapter(Context context, int[] resIds, CurrentCollageIndexChangedListener listener, int selectedColor,
                             int unselectedColor, boolean selectFirst) {
        super(context, resIds, listener, selectedColor, unselectedColor, selectFirst, true);
    }
}
