/*
 * Keeps one process-wide stack of activities, filled by push and emptied by finishAll, which
 * finishes them newest first.
 */
package sg.com.m1.m1eload.base;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private Stack<Activity> activities;
    private static ActivityStack instance = new ActivityStack();

    private ActivityStack() {
        activities = new Stack<>();
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void push(Activity activity) {
        if (activity != null) {
            // Null activities are dropped, so finishAll never calls finish on a null entry.
            activities.add(activity);
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        // Counting down from the top finishes the most recently pushed activity first.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            activity.finish();
            activities.remove(activity);
        }
    }
}
