/*
 * Clips the normal ImageView drawing to the largest circle that fits the view. When a visible
 * colour is set, it then strokes a border on that circle.
 */
package com.brasavel.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView that shows its image cropped to a circle, with an optional coloured border. */
public class CircleImageView extends ImageView {

    /**
     * Reused on every draw; onDraw resets it first so circles do not pile up.
     */
    private final Path mClip = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Center crop fills the whole view, so the image covers the circle edge to edge.
        setScaleType(ScaleType.CENTER_CROP);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // For a 100x80 view the centre is (50, 40) and the radius is 40.
        float r = Math.min(cx, cy);
        mClip.reset();
        mClip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        // Drawn after restore so it is not clipped. It is inset by half the stroke (2 dp, 4 px at
        // density 2, radius 38) so the stroke stays inside the circle. The default transparent
        // colour draws nothing.
        if (mBorderPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawCircle(cx, cy, r - mBorderPaint.getStrokeWidth() / 2, mBorderPaint);
        }
    }
}
