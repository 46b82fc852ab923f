/*
 * Stacks a full-size CropperImageView and a CropperGridView in one FrameLayout and forwards the
 * fit, fill and bitmap calls to the image. The grid is added second, so it draws on top, and as a
 * plain non-clickable view it does not consume touches, so drags and pinches reach the image
 * beneath.
 */
package taltetor.photovideomaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A CropperImageView with a CropperGridView on top of it. */
public class CropperView extends FrameLayout {

    private CropperImageView mImageView;
    private CropperGridView mGridView;

    public CropperView(Context context) {
        this(context, null);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new CropperImageView(context);
        mGridView = new CropperGridView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Exposes the inner views so callers can set a gesture callback or toggle the grid directly.
     */
    public CropperImageView getmImageView() {
        return mImageView;
    }

    public CropperGridView getmGridView() {
        return mGridView;
    }

    public void fitToCenter() {
        mImageView.fitToCenter();
    }

    public void cropToCenter() {
        mImageView.cropToCenter();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }
}
