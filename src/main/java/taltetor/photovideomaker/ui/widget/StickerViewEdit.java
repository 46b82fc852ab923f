/*
 * Custom view that draws one bitmap through a transform matrix and lets the user drag, rotate and
 * scale it by touch. The matrix maps bitmap pixels to view pixels. Placement is deferred until
 * both a bitmap and a non-zero size exist, and then happens once. In edit mode the outline and
 * handles are drawn at corner positions recomputed from the matrix before each draw and each
 * touch-down. Handle taps go to the OperationListener, and a touch on the bitmap outside edit mode
 * asks the listener to start editing.
 */
package taltetor.photovideomaker.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the photo. In edit mode it shows a border and three handles: delete
 * (top-left), bring to top (top-right) and rotate/scale (bottom-right). Touches that miss the
 * sticker and its handles are left to the views below.
 */
public class StickerViewEdit extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerViewEdit stickerView);

        void onTop(StickerViewEdit stickerView);
    }

    /**
     * Gesture state, set on ACTION_DOWN and read on ACTION_MOVE. NONE means the current gesture
     * moves nothing.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ROTATE = 2;

    /**
     * Bitmap-to-view transform. Drags, scales and rotations are all post-concatenated onto it, so
     * each one acts in view coordinates.
     */
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The four transformed bitmap corners as x,y pairs. The values are only current right after
     * mapCorners.
     */
    private final float[] corners = new float[8];
    /**
     * Handle radius of 12 dp, also used as the hit radius for handle taps; about 36 px on a
     * density-3 screen.
     */
    private final float radius;
    private Bitmap bitmap;
    private boolean inEdit;
    /**
     * True once the initial scale and position are applied. This stops later resizes or draws from
     * wiping out the user's moves.
     */
    private boolean placed;
    private int statusBarHeight;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX;
    private float lastY;

    public StickerViewEdit(Context context) {
        // Starts in edit mode.
        this(context, true);
    }

    public StickerViewEdit(Context context, boolean inEdit) {
        super(context);
        this.inEdit = inEdit;
        radius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    public void setImageResource(int resId) {
        // Passes a status-bar offset of 0, so the sticker is simply centred.
        setBitmap(BitmapFactory.decodeResource(getResources(), resId), 0);
    }

    /**
     * Shows bitmap centred in the view, scaled down if it is larger. Its initial top is kept at
     * least statusBarHeight below the view's top when there is room.
     */
    public void setBitmap(Bitmap bitmap, int statusBarHeight) {
        this.bitmap = bitmap;
        this.statusBarHeight = statusBarHeight;
        // Reset so that a new bitmap is placed from scratch, discarding the old transform.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    private void place() {
        int w = getWidth();
        int h = getHeight();
        // Waits for layout: until a non-zero size exists this returns, and onSizeChanged or onDraw
        // tries again later.
        if (placed || bitmap == null || w == 0 || h == 0)
            return;
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Fits the bitmap inside the view but never enlarges it. For example, a 2000x1000 bitmap
        // in a 1000x1500 view gets s = min(1, 0.5, 1.5) = 0.5.
        float s = Math.min(1f, Math.min(w / bw, h / bh));
        // Uses the centred top unless statusBarHeight is lower, but never lower than h - bh*s, so
        // the bottom stays in view. Example: h = 1500 and a scaled height of 1450 give centred 25
        // and min(60, 50) = 50, so top = 50.
        float top = Math.max((h - bh * s) / 2f, Math.min(statusBarHeight, h - bh * s));
        matrix.setScale(s, s);
        // Centres horizontally. postTranslate applies after the scale, so the offsets are in view
        // pixels.
        matrix.postTranslate((w - bw * s) / 2f, top);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    private void mapCorners() {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Corners run clockwise from top-left in bitmap pixels. This order fixes the handle
        // indices: 0 top-left, 1 top-right, 2 bottom-right.
        float[] src = {0, 0, bw, 0, bw, bh, 0, bh};
        matrix.mapPoints(corners, src);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null)
            return;
        // Places the bitmap if that hasn't happened yet, and does nothing once it has.
        place();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit)
            return;
        mapCorners();
        for (int i = 0; i < 4; i++) {
            // Wraps 3 back to 0 so the fourth edge closes the outline.
            int j = (i + 1) % 4;
            canvas.drawLine(corners[2 * i], corners[2 * i + 1], corners[2 * j], corners[2 * j + 1], borderPaint);
        }
        // Handle colours follow corner order: red delete at 0, blue bring-to-top at 1, green
        // rotate/scale at 2. Corner 3 has no handle.
        drawHandle(canvas, 0, Color.RED);
        drawHandle(canvas, 1, Color.BLUE);
        drawHandle(canvas, 2, Color.GREEN);
    }

    private void drawHandle(Canvas canvas, int corner, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(corners[2 * corner], corners[2 * corner + 1], radius, handlePaint);
    }

    private boolean onHandle(int corner, float x, float y) {
        // Circular hit test in view pixels around the corner's current position.
        return Math.hypot(x - corners[2 * corner], y - corners[2 * corner + 1]) <= radius;
    }

    private boolean onBitmap(float x, float y) {
        // Maps the touch back into bitmap coordinates, so the test follows the rotated shape
        // rather than its bounding box.
        Matrix inverse = new Matrix();
        // A singular matrix counts as a miss.
        if (!matrix.invert(inverse))
            return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= bitmap.getWidth() && p[1] >= 0 && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap, every touch is declined so it can reach the views below.
        if (bitmap == null)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset first so that a mode from an earlier gesture never carries over.
                mode = NONE;
                lastX = x;
                lastY = y;
                if (inEdit) {
                    // Refreshes the corners from the current matrix so the hit tests match what
                    // the user sees now.
                    mapCorners();
                    // Handles are checked before the body and in the order 0, 1, 2, so where
                    // handles overlap the delete handle wins.
                    if (onHandle(0, x, y)) {
                        if (operationListener != null)
                            operationListener.onDeleteClick();
                        // The event is consumed but mode stays NONE, so the moves that follow in
                        // this gesture change nothing.
                        return true;
                    }
                    if (onHandle(1, x, y)) {
                        if (operationListener != null)
                            operationListener.onTop(this);
                        return true;
                    }
                    if (onHandle(2, x, y)) {
                        mode = ROTATE;
                        return true;
                    }
                }
                // Returning false on ACTION_DOWN gives up the whole gesture, which lets the views
                // below receive it.
                if (!onBitmap(x, y))
                    return false;
                // Outside edit mode, the first touch on the sticker reports onEdit and still
                // starts a drag in the same gesture.
                if (!inEdit && operationListener != null)
                    operationListener.onEdit(this);
                mode = DRAG;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // A drag adds the finger's movement since the last event, in view pixels.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == ROTATE) {
                    // The pivot is the bitmap's centre mapped into view space. It is recomputed on
                    // every move so it follows earlier drags.
                    float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(c);
                    float d0 = (float) Math.hypot(lastX - c[0], lastY - c[1]);
                    float d1 = (float) Math.hypot(x - c[0], y - c[1]);
                    // Skips the step when either point sits on the pivot, which avoids division by
                    // zero and an undefined angle.
                    if (d0 > 0 && d1 > 0) {
                        double a0 = Math.atan2(lastY - c[1], lastX - c[0]);
                        double a1 = Math.atan2(y - c[1], x - c[0]);
                        // Scales by the ratio of the finger's distances from the centre and
                        // rotates by the change in angle, both about the centre. Example: the
                        // finger moves from 100 px to 150 px away at the same angle, so the
                        // sticker grows by 1.5 and does not turn.
                        matrix.postScale(d1 / d0, d1 / d0, c[0], c[1]);
                        matrix.postRotate((float) Math.toDegrees(a1 - a0), c[0], c[1]);
                    }
                }
                // Stored on every move, even in NONE mode, so the next delta is measured from this
                // point.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Other actions, such as a second pointer going down, are consumed only while a drag or
        // rotate is under way.
        return mode != NONE;
    }
}
