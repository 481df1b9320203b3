/*
 * onInterceptTouchEvent records each down and hands the gesture to onTouchEvent once startPull
 * picks an edge. onTouchEvent then sizes that row to half the drag. On release, the row is either
 * hidden or held at loadHeight while loading is set and the listener is called. loading blocks
 * every new pull until the matching finish call clears it.
 */
package sg.com.m1.m1eload.view.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps one list (its child from XML) between a header and a footer. Pulling down while the list
 * is at its top shows the header and, once pulled far enough, refreshes; pulling up while it is at
 * its bottom does the same with the footer and loads more. The finish calls hide them again.
 */
public class AbPullToRefreshView extends LinearLayout {

    /**
     * Which edge the current gesture pulls: NONE until startPull decides, and reset on every down
     * and release.
     */
    private static final int NONE = 0, HEADER = 1, FOOTER = 2;

    private HeaderView headerView;
    private FooterView footerView;
    private View target;
    private OnHeaderRefreshListener headerListener;
    private OnFooterLoadListener footerListener;
    private boolean pullRefreshEnable = true;
    private boolean loadMoreEnable = true;
    /**
     * True from a started refresh or load until a finish call; startPull refuses any pull in the
     * meantime.
     */
    private boolean loading;
    private int mode = NONE;
    /**
     * Raw screen coordinates, so the measured distance does not shift as the header grows and
     * moves the list.
     */
    private float downX, downY;
    /**
     * Minimum vertical move in pixels before a gesture counts as a pull, so taps and small jitters
     * still reach the list.
     */
    private int touchSlop;

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new HeaderView(context);
        // Added at index 0 with height 0, so the header starts hidden above the list.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list from XML takes the room the header and footer leave.
        target = getChildAt(1);
        target.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        footerView = new FooterView(getContext());
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    public FooterView getFooterView() {
        return footerView;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        footerListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void onHeaderRefreshFinish() {
        loading = false;
        // Must be called after each refresh, or loading stays true and no later pull can start.
        headerView.show(0, false);
    }

    public void onFooterLoadFinish() {
        loading = false;
        footerView.show(0, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            mode = NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Returning true takes the rest of the gesture from the list, so later moves arrive in
            // onTouchEvent.
            return startPull(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // The first test keeps a decided pull going even when the finger moves back inside
                // the slop.
                if (mode != NONE || startPull(ev)) {
                    // Half the finger distance: a 240 px drag shows 120 px, so reaching loadHeight
                    // needs a drag of twice it, 120 dp.
                    int height = (int) Math.abs(ev.getRawY() - downY) / 2;
                    pullView().show(height, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode != NONE) {
                    release();
                }
                mode = NONE;
                break;
        }
        // Always true, so this view keeps receiving the gesture even when no pull has started.
        return true;
    }

    /** Decides from a move whether the user pulls the header down or the footer up. */
    private boolean startPull(MotionEvent ev) {
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        // Rejects moves while loading, moves shorter than the slop, and moves more sideways than
        // vertical, such as dx 30 with dy 20.
        if (loading || Math.abs(dy) < touchSlop || Math.abs(dy) < Math.abs(dx)) {
            return false;
        }
        // canScrollVertically(-1) is false only at the list's top, so a downward drag there cannot
        // be a scroll.
        if (dy > 0 && pullRefreshEnable && !target.canScrollVertically(-1)) {
            mode = HEADER;
        } else if (dy < 0 && loadMoreEnable && !target.canScrollVertically(1)) {
            mode = FOOTER;
        }
        // If the edge or enable check fails, mode stays NONE and the list keeps the gesture.
        return mode != NONE;
    }

    private StateView pullView() {
        return mode == HEADER ? headerView : footerView;
    }

    private void release() {
        StateView view = pullView();
        // Loading starts only when the row reached loadHeight and that edge has a listener;
        // otherwise the row is just hidden.
        boolean start = view.getLayoutParams().height >= view.loadHeight
                && (mode == HEADER ? headerListener != null : footerListener != null);
        if (!start) {
            view.show(0, false);
            return;
        }
        // Set before the listener runs, so a listener that finishes at once still clears it
        // correctly.
        loading = true;
        view.show(view.loadHeight, true);
        if (mode == HEADER) {
            headerListener.onHeaderRefresh(this);
        } else {
            footerListener.onFooterLoad(this);
        }
    }

    /** A row with a spinner and a line of text whose height follows the pull. */
    public static class StateView extends LinearLayout {

        protected ProgressBar progressBar;
        private TextView textView;
        private String pullText, releaseText, loadingText;
        /** Shown height while it loads; pulling this far starts the load. */
        private int loadHeight;

        StateView(Context context, String pullText, String releaseText, String loadingText) {
            super(context);
            this.pullText = pullText;
            this.releaseText = releaseText;
            this.loadingText = loadingText;
            float density = getResources().getDisplayMetrics().density;
            loadHeight = (int) (60 * density);
            setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context);
            addView(progressBar, new LayoutParams((int) (24 * density), (int) (24 * density)));
            textView = new TextView(context);
            textView.setPadding((int) (8 * density), 0, 0, 0);
            addView(textView);
        }

        void show(int height, boolean loading) {
            // Writes into the existing layout params, so the row must already be added to a parent
            // before show is called.
            getLayoutParams().height = height;
            progressBar.setVisibility(loading ? VISIBLE : GONE);
            // Loading text wins; otherwise, with loadHeight 180, a height of 200 shows the release
            // text and 100 shows the pull text.
            textView.setText(loading ? loadingText : height >= loadHeight ? releaseText : pullText);
            // Needed because changing the params object alone does not trigger a new layout.
            requestLayout();
        }
    }

    public static class HeaderView extends StateView {

        HeaderView(Context context) {
            super(context, "Pull down to refresh", "Release to refresh", "Refreshing...");
        }

        public void setHeaderProgressBarDrawable(Drawable drawable) {
            progressBar.setIndeterminateDrawable(drawable);
        }
    }

    public static class FooterView extends StateView {

        FooterView(Context context) {
            super(context, "Pull up to load more", "Release to load more", "Loading...");
        }

        public void setFooterProgressBarDrawable(Drawable drawable) {
            progressBar.setIndeterminateDrawable(drawable);
        }
    }

    public interface OnHeaderRefreshListener {
        /**
         * Called once per started refresh, which must end with onHeaderRefreshFinish.
         */
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }
}
