/*
 * Draws a square countdown ring: a grey full circle, then a red arc from the top whose sweep is
 * progress over max, then centred text. The setters only store a value and call postInvalidate, so
 * drawing stays on the UI thread.
 */
package sg.com.m1.m1eload.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Countdown ring: the arc grows with the progress (max 60) and the text is drawn in the centre.
 * setText, setTextSize and setProgress may be called from a background thread.
 */
public class MyProgress extends ProgressBar {

    private String text = "";
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();

    public MyProgress(Context context, AttributeSet attrs) {
        // The horizontal style keeps the bar determinate, so setProgress takes effect.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(60);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke and text sizes are in dp scaled by density; for example 6 dp is 18 px at density
        // 3.
        ringPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40 * getResources().getDisplayMetrics().density);
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public void setTextSize(int px) {
        // Takes pixels, unlike the dp default set in the constructor.
        textPaint.setTextSize(px);
        postInvalidate();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        postInvalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (150 * getResources().getDisplayMetrics().density);
        // The smaller side wins so the ring stays round. For example, 150 dp wanted is 450 px at
        // density 3, but with only 300 px of width the view is a 300 px square.
        int size = Math.min(resolveSize(wanted, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the whole ring inside the view.
        float inset = ringPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.RED);
        // Example: progress 15 of 60 gives a 90 degree sweep, drawn clockwise from the top (-90).
        canvas.drawArc(bounds, -90, 360f * getProgress() / getMax(), false, ringPaint);
        // Subtracting half of descent plus ascent centres the glyphs vertically around the middle
        // of the view.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
