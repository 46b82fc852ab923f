/*
 * Shows a bitmap through one image matrix written from three places: applyMode resets it to a
 * centred fit or fill scale, pinches multiply a scale about the fingers' focus onto it, and
 * one-finger drags add translations. Each reset drops the user's pan and zoom, and resets happen
 * on every new bitmap, size change and mode switch. The optional callback brackets each touch
 * sequence from first finger down to final up or cancel.
 */
package taltetor.photovideomaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Photo that can be dragged with one finger and pinch-zoomed. It starts in fit mode (whole
 * image visible); cropToCenter switches to fill mode (view covered).
 */
public class CropperImageView extends ImageView {

    public interface GestureCallback {
        void onGestureStarted();

        void onGestureCompleted();
    }

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureCallback gestureCallback;
    /**
     * The scale rule applyMode uses: true covers the view, false fits the whole image inside it.
     */
    private boolean fill;
    /**
     * True only once a baseline position for the current single finger is known, so the first move
     * after a finger change records that baseline instead of jumping.
     */
    private boolean dragging;
    private float lastX;
    private float lastY;

    public CropperImageView(Context context) {
        this(context, null);
    }

    public CropperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                // Factors multiply onto the current matrix about the focus point, so the content
                // under the fingers stays put while zooming.
                matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    /** Shows the whole image, centred. */
    public void fitToCenter() {
        fill = false;
        applyMode();
    }

    /** Scales the image to cover the whole view, centred. */
    public void cropToCenter() {
        fill = true;
        applyMode();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyMode();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMode();
    }

    private void applyMode() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        // Before layout or without a drawable this does nothing; onSizeChanged and setImageBitmap
        // call it again once both exist.
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        float bw = d.getIntrinsicWidth();
        float bh = d.getIntrinsicHeight();
        // Example: a 320 x 240 bitmap in a 720 x 720 view fits with s = min(2.25, 3) = 2.25,
        // giving 720 x 540 moved down 90; fill uses s = 3, giving 960 x 720 moved left 120.
        float s = fill ? Math.max(w / bw, h / bh) : Math.min(w / bw, h / bh);
        // setScale replaces the whole matrix, which is what discards earlier drags and pinches.
        matrix.setScale(s, s);
        matrix.postTranslate((w - bw * s) / 2f, (h - bh * s) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first, so isInProgress below reflects the current
        // pinch.
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                dragging = true;
                if (gestureCallback != null)
                    gestureCallback.onGestureStarted();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger arriving or leaving changes which position getX reports, so dragging is
                // cleared and the next single-finger move only records its position.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves during a pinch or with several fingers down are left to the scale
                // detector.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (dragging) {
                        matrix.postTranslate(x - lastX, y - lastY);
                        setImageMatrix(matrix);
                    }
                    dragging = true;
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (gestureCallback != null)
                    gestureCallback.onGestureCompleted();
                break;
        }
        // Returning true claims the whole gesture, so later moves and the final up arrive here.
        return true;
    }
}
