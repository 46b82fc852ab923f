/*
 * Draws two vertical and two horizontal translucent white lines dividing the view into thirds, for
 * laying over a crop area; setShowGrid toggles them and redraws.
 */
package taltetor.photovideomaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Rule-of-thirds grid, drawn only while showGrid is on. */
public class CropperGridView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showGrid;

    public CropperGridView(Context context) {
        this(context, null);
    }

    public CropperGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
        // One pixel per density unit gives a line about 1 dp wide on any screen.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showGrid)
            return;
        float w = getWidth();
        float h = getHeight();
        for (int i = 1; i < 3; i++) {
            // Example for a 300 x 300 view: lines at x = 100 and 200 and at y = 100 and 200.
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, paint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, paint);
        }
    }
}
