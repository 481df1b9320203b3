/*
 * Turns a horizontal scroll into a swipe-to-delete row. The listener hears of every down and move,
 * and of each time the row snaps open. On release, the scroll position alone decides whether the
 * row snaps open to the button's width or back to 0.
 */
package sg.com.m1.m1eload.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import sg.com.m1.m1eload.R;

/**
 * Inbox row: its child row holds the content (linear, screen wide) and the delete button
 * (btn_delete). Sliding the row left past half the button's width opens it fully; anything less
 * slides back.
 */
public class SlideItemView extends HorizontalScrollView {

    private IonSlidingButtonListener listener;

    public SlideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setSlidingButtonListener(IonSlidingButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Runs before any child sees the event, so the listener is told even when a child takes
        // the touch.
        if (listener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
            listener.onDownOrMove(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.onTouchEvent(ev);
        }
        // Ends the drag as a cancel, so no fling starts, then snaps the row open or closed.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        // Looked up on every release, so the child row must contain btn_delete or this throws.
        int deleteWidth = findViewById(R.id.btn_delete).getWidth();
        // Example: with a 200 px button, a release at scrollX 101 opens to 200, and one at 100
        // closes to 0.
        if (getScrollX() > deleteWidth / 2) {
            slideTo(deleteWidth);
            if (listener != null) {
                listener.onMenuIsOpen(this);
            }
        } else {
            closeMenu();
        }
        // Consumes up and cancel, so the base class never handles the real release.
        return true;
    }

    public void closeMenu() {
        slideTo(0);
    }

    private void slideTo(int x) {
        // Animates the scrollX property to x over 200 ms.
        ObjectAnimator.ofInt(this, "scrollX", x).setDuration(200).start();
    }

    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(SlideItemView slideItemView);
    }
}
