/*
 * Animates without an animator. Each onDraw works out the arc's start angle from the clock, then
 * asks for another frame about 16 ms later while the view is shown.
 */
package sg.com.m1.m1eload.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate spinner: an arc that turns once a second while the view is shown.
 */
public class UberProgressView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();

    public UberProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The angle follows time, not frame count: 250 ms into a second gives 90 degrees, so
        // dropped frames do not slow the turn.
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
        canvas.drawArc(bounds, start, 270, false, paint);
        // Once hidden, no new frame is posted; the loop starts again only on the next draw.
        if (isShown()) {
            postInvalidateDelayed(16);
        }
    }
}
