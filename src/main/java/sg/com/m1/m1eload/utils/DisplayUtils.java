/*
 * Converts dp to px and reads screen size from the device's display metrics. It also scales text
 * and padding against a fixed design size of 720 by 1280. The date helpers here supply today's
 * date and the day difference used by DateUtils.daysFromToday. measureView measures a view before
 * it has been laid out.
 */
package sg.com.m1.m1eload.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DisplayUtils {

    /**
     * Mutable statics, so changing one affects the scaling in every caller.
     */
    public static int minScaledDensity = 2;
    public static int designWidth = 720;
    public static int designHeight = 1280;

    /**
     * 根据手机的分辨率从 dp(像素) 的单位 转成为 px
     */
    public static int dipToPx(Context context, int dip) {
        float scale = getDensity(context);
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dip * scale + 0.5f);
    }

    public static int dipToPxFloat(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 获取缩放因子
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * Today's date as yyyy-MM-dd in the default time zone, in the same format that daysFromToday
     * parses.
     */
    public static String getTodayDate()
    {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String   str   = formatter.format(curDate);
        return str;
    }

    /**
     * Both dates are moved to midnight first, so the time of day does not change the count. The
     * result is bdate minus smdate, divided by the number of milliseconds in 24 hours with integer
     * division.
     */
    public static int daysBetween(Date smdate,Date bdate)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        smdate = cal.getTime();

        cal.setTime(bdate);
        cal.set( Calendar.HOUR_OF_DAY, 0);
        cal.set( Calendar.MINUTE, 0);
        cal.set( Calendar.SECOND, 0);
        cal.set( Calendar.MILLISECOND, 0);
        bdate = cal.getTime();

        long between_days=(bdate.getTime()-smdate.getTime())/(1000*3600*24);

        return (int)between_days;
    }
    /**
     * On devices whose scaledDensity is above minScaledDensity, the size is first adjusted
     * according to whether the screen is wider or narrower than designWidth, then scaled by screen
     * ratio. Example: scaledDensity 3, size 14 on 1080x1920 gives (1.3 - 1/3) * 14 ≈ 13.53, then
     * ratio 1.5 gives round(20.3 + 0.5) = 21. A width of exactly 720 skips the adjustment.
     */
    public static int scaleFontSize(final Context context, final float textSize) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        float defaultTextSize = textSize;
        if (displayMetrics.scaledDensity > minScaledDensity) {
            if (displayMetrics.widthPixels > designWidth) {
                defaultTextSize = (1.3f - 1 / displayMetrics.scaledDensity) * textSize;
            } else if (displayMetrics.widthPixels < designWidth) {
                defaultTextSize = (1f - 1 / displayMetrics.scaledDensity) * textSize;
            }
        }

        return scaleValue(displayMetrics.widthPixels, displayMetrics.heightPixels, defaultTextSize);
    }

    /**
     * With a null context it falls back to the system Resources, so the metrics come from the
     * default display.
     */
    public static DisplayMetrics getDisplayMetrics(final Context context) {
        Resources res = null;
        if (context == null) {
            res = Resources.getSystem();
        } else {
            res = context.getResources();
        }
        return res.getDisplayMetrics();
    }

    /**
     * Uses the smaller of the width and height ratios, so the design fits on both axes. The casts
     * make the divisions floating-point. Because 0.5 is added before rounding, ratio 1 and value
     * 10 give 11.
     */
    public static int scaleValue(final int screenWidth, final int screenHeight, final float value) {
        if (value == 0) {
            return 0;
        }

        float ratio = 1f;
        try {
            ratio = Math.min((float) screenWidth / designWidth, (float) screenHeight / designHeight);
        } catch (Exception e) {
        }

        return Math.round((ratio * value) + 0.5f);
    }

    public static void setScaledTextSize(final TextView view, final float defaultTextSize) {
        final float fontSize = scaleTextSizeFixed(view.getContext(), defaultTextSize);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

     /**
      * Scales only by screen ratio, with no scaledDensity adjustment, unlike scaleFontSize.
      */
     public static int scaleTextSizeFixed(final Context context, final float textSize) {
        final DisplayMetrics displayMetrics = getDisplayMetrics(context);
        if (displayMetrics.scaledDensity > minScaledDensity) {
        }

        return scaleValue(displayMetrics.widthPixels, displayMetrics.heightPixels, textSize);
    }

    /*
     * Scale padding values with scaleFontSize
     *
     */
    public static void setScaledPadding(View v, int left, int top, int right, int bottom)
    {
        // Padding is scaled through scaleFontSize, so it follows the same density and width
        // adjustments as text.
        v.setPadding(scaleFontSize(v.getContext(), left),
                scaleFontSize(v.getContext(), top),
                scaleFontSize(v.getContext(), right),
                scaleFontSize(v.getContext(), bottom));
    }
    /**
     * Measures a view that has not yet been laid out, so its measured size can be read beforehand.
     * Missing layout params default to match-parent width and wrap-content height. Width is
     * resolved against a zero-size unspecified parent. Height is exact when a positive height is
     * set, and unspecified otherwise.
     */
    public static void measureView(View child)
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
}
