/*
 * View helpers: an absolutely placed, stretched ImageView for a RelativeLayout, and the system
 * status bar height.
 */
package taltetor.photovideomaker.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Util {

    /** An ImageView of w x h placed at (x, y) in a RelativeLayout, stretching its image. */
    public static ImageView createImageView(Context context, int x, int y, int w, int h) {
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        // Margins from the parent's top-left corner place the view at (x, y).
        lp.leftMargin = x;
        lp.topMargin = y;
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and 0 is then returned
        // as the height.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
