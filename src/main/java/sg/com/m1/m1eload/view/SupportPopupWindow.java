/*
 * Adds one static helper that works on any PopupWindow, not only this subclass; the constructor
 * just passes its arguments on.
 */
package sg.com.m1.m1eload.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SupportPopupWindow extends PopupWindow {

    public SupportPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * Shows the popup under the anchor. From API 24 a MATCH_PARENT popup would cover the whole
     * screen, so its height becomes the room left below the anchor.
     */
    public static void showAsDropDowns(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && popupWindow.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect rect = new Rect();
            // Example: on a screen 1920 px high, with the anchor's bottom at 400, the popup gets
            // 1520 px.
            anchor.getGlobalVisibleRect(rect);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            // This changes the popup's stored height, so a later call sees a positive height and
            // skips this branch.
            popupWindow.setHeight(screenHeight - rect.bottom);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }
}
