/*
 * getSize widens the line's font metrics so the drawable fits centred on the text's midline, and
 * draw paints it at that same centre. Both read the drawable's bounds, which must be set before
 * the span is laid out.
 */
package com.brasavel.capsule.ui.chat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** ImageSpan centred vertically on the text line instead of sitting on the baseline. */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        android.graphics.Rect r = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // Midline of the text relative to the baseline: ascent is negative, so ascent -30 and
            // descent 10 give center -10.
            int center = (pfm.descent + pfm.ascent) / 2;
            // The line grows only when the image is taller than the text, e.g. a 60 px image with
            // center -10 gives ascent -40 and descent 20.
            fm.ascent = Math.min(pfm.ascent, center - r.height() / 2);
            fm.descent = Math.max(pfm.descent, center + r.height() / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // Width taken from bounds.right, which is the drawable's width when its left bound is 0.
        return r.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline; adding the midline offset and subtracting half the image height
        // places the image so its centre matches the metrics set in getSize.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
